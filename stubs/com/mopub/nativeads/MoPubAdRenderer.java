// Stand-in for the MoPub SDK 4.x native-ads API (com.mopub:mopub-sdk, not served by any
// registry): a plain ad stand-in; no ad ever loads.
package com.mopub.nativeads;

/** A renderer the placer is given; nothing is ever rendered. */
public interface MoPubAdRenderer {
}
