// Stand-in for Google Mobile Ads, which is not served here: no network; loaded once loadAd was called, show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) { }

	public void setAdUnitId(String adUnitId) { }

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() { }
}
