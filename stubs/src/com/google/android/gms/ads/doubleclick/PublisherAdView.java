// Stand-in for Google Mobile Ads, which is not served here: the banner is an empty view that loads nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {
	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) { }

	public void setAdSizes(AdSize... sizes) { }

	public void loadAd(PublisherAdRequest request) { }

	public void pause() { }

	public void resume() { }

	public void destroy() { }
}
