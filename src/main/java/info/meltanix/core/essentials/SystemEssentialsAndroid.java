package info.meltanix.core.essentials;

import android.content.Context;
import android.preference.PreferenceManager;

public class SystemEssentialsAndroid {
	/** Whether the ad-free purchase is recorded. No purchase flow of this app writes the record. */
	public static boolean isAdFree(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("adFree", false);
	}
}
