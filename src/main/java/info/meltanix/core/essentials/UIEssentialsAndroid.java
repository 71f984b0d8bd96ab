package info.meltanix.core.essentials;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;

public class UIEssentialsAndroid {
	/** The context dialogs are built on: the activity in a light dialog theme. */
	public static Context getDialogContext(Activity activity) {
		return new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog);
	}
}
