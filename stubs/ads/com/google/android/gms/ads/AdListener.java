// Stand-in for the AdMob SDK's AdListener (no registry here serves the SDK): the callbacks that
// AndroidLauncher overrides, each empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
