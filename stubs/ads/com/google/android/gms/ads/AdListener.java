// Stand-in for the ads SDK's AdListener (ads are not rebuilt here): only the callback the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
