package info.meltanix.hadisgezer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.Manifest;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import info.meltanix.parse.ParseUtils;

/** Starts MainActivity in Robolectric as a new user would and prints its screen: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws InterruptedException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (ParseUtils.isDialogShowing()) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		TextView line = activity.findViewById(R.id.Line);
		// The page loads on a background thread; its result arrives through the main looper.
		for (int i = 0; i < 50 && line.getText().length() == 0; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		System.out.println("Sayfa: " + line.getText());
		System.out.println(((TextView) activity.findViewById(R.id.Text)).getText());
	}
}
