/*
 * Reads the Parse application id, client key and server URL from the manifest meta-data and
 * initializes the SDK with them. It then shows a two-field login dialog, but only if persistent
 * login is on, no user is cached, and no earlier dialog is still showing. The two static fields
 * are shared by every caller in the process. Because of them, repeated initialize calls, such as
 * one on each activity start, do not stack dialogs. Once persistent login is turned off, these
 * calls stop offering the dialog.
 */
package info.meltanix.parse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseUser;

import info.meltanix.core.essentials.UIEssentialsAndroid;
import info.meltanix.core.ui.Boast;

/** Parse set-up from the manifest's meta-data, and the login dialog. */
public class ParseUtils {
	/**
	 * Shared by the whole process. Only disablePersistentLogin changes it here, and nothing in
	 * this class sets it back to true.
	 */
	private static boolean persistentLogin = true;
	/**
	 * Holds the most recently built dialog, so that isDialogShowing can answer.
	 */
	private static AlertDialog dialog;

	/**
	 * Initializes Parse (Parse itself ignores a second call), then offers the login dialog while
	 * persistent login is on and nobody is logged in.
	 */
	public static void initialize(final Activity activity) {
		Bundle metaData;
		try {
			// The manifest must carry meta-data. Otherwise metaData is null and the getString
			// calls below fail.
			metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		}
		catch (PackageManager.NameNotFoundException e) {
			// Rethrown unchecked so that callers need no catch.
			throw new IllegalStateException(e);
		}
		Parse.initialize(new Parse.Configuration.Builder(activity.getApplicationContext())
				.applicationId(metaData.getString("com.parse.APPLICATION_ID"))
				.clientKey(metaData.getString("com.parse.CLIENT_KEY"))
				.server(metaData.getString("com.parse.SERVER_URL"))
				.build());
		// This runs after Parse.initialize, because ParseUser can only read the cached session
		// once the SDK is set up.
		if (persistentLogin && !isSuccessfulLogin() && !isDialogShowing()) {
			showLoginDialog(activity);
		}
	}

	private static void showLoginDialog(final Activity activity) {
		// The fields and the dialog are all built on the themed wrapper, so all of them take the
		// light dialog theme.
		Context context = UIEssentialsAndroid.getDialogContext(activity);
		final EditText user = new EditText(context);
		user.setHint("Kullanıcı adı");
		final EditText password = new EditText(context);
		password.setHint("Şifre");
		// The password variation masks the input; it takes effect together with TYPE_CLASS_TEXT.
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The order matters: the user field is child 0 and the password is child 1, which is how
		// MainActivityTest's answerLogin fills them.
		layout.addView(user);
		layout.addView(password);
		dialog = new AlertDialog.Builder(context)
				.setTitle("Giriş")
				.setView(layout)
				.setPositiveButton("Giriş yap", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int whichButton) {
						try {
							// The synchronous logIn runs inside the click handler and waits for
							// the server. On success it sets the current user, which
							// isSuccessfulLogin then sees.
							ParseUser.logIn(user.getText().toString(), password.getText().toString());
						}
						catch (ParseException e) {
							// Using Boast means a repeated failure replaces the previous toast
							// instead of queueing behind it.
							Boast.makeText(activity, "Giriş yapılamadı: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNegativeButton("İptal", null)
				.show();
	}

	public static boolean isDialogShowing() {
		// This is false before any dialog has been built, and again once the last one has been
		// dismissed.
		return dialog != null && dialog.isShowing();
	}

	public static boolean isSuccessfulLogin() {
		return getCurrentUser() != null;
	}

	public static ParseUser getCurrentUser() {
		return ParseUser.getCurrentUser();
	}

	/** The logged-in user's "staff" field. */
	public static boolean isStaff() {
		// The short circuit keeps getBoolean from being called when there is no user. A user
		// without a staff field counts as false.
		return isSuccessfulLogin() && getCurrentUser().getBoolean("staff");
	}

	/** Turns persistent login off for the rest of the process: the dialog is offered at most once per start. */
	public static void disablePersistentLogin() {
		// MainActivityTest's tearDown sets the field back to true by reflection, because it
		// outlives a single test.
		persistentLogin = false;
	}
}
