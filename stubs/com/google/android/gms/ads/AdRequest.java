// Stand-in for the ad service's request; with no ad service here it carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	public static final class Builder {
		public Builder addTestDevice(String id) { return this; }

		public AdRequest build() { return new AdRequest(); }
	}
}
