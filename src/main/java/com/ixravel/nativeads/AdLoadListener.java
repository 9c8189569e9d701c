package com.ixravel.nativeads;

public interface AdLoadListener {
	public void onAdLoaded(IxravelNativeAd ad);
    /** Invoked after loadAd() when it fails to load an ad. */
    public void onAdFailed(Exception e);
}
