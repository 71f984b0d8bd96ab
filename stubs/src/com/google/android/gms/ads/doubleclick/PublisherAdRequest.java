// Stand-in for Google Mobile Ads, which is not served here: an ad request that carries nothing.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
	public static class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
