package com.google.android.gms.ads.doubleclick;

/** Stand-in for a DFP ad request. */
public class PublisherAdRequest {
	public static class Builder {
		/**
		 * Builds an empty request; this builder takes no options, unlike Google's.
		 */
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
