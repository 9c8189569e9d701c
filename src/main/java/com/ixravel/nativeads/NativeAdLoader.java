/*
 * Fetches one native ad from a remote HTML page and hands it to an AdLoadListener. A loader comes
 * from create, and the caller sets the zone id and listener before calling loadAd. loadAd parses
 * the page on a background thread: the JSON text of the element with id native_ad fills an
 * IxravelNativeAd, and the click-tracking link and first image supply its URLs. The ad, or the
 * exception that stopped the load, reaches the listener on the main thread.
 */
package com.ixravel.nativeads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.Jsoup;

import org.json.JSONObject;

public class NativeAdLoader {
    /**
     * Shared by all loaders; the fetched document is logged only when this equals VERBOSE, so the
     * DEBUG default keeps it out.
     */
    private static int logLevel = Log.DEBUG;

    private AdLoadListener listener;

	private Context context;

	private int zoneId;

	/**
	 * Instances are obtained through create, which sets the context.
	 */
	private NativeAdLoader() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setZoneId(int zone) {
        zoneId = zone;
    }

	public void setListener(AdLoadListener listener) {
		this.listener = listener;
	}

    public static int getLogLevel() {
        return logLevel;
    }

    public static NativeAdLoader create(Context context) {
        NativeAdLoader loader = new NativeAdLoader();
        loader.setContext(context);
        return loader;
    }

	public void loadAd() {
		new AsyncTask<Void, Void, IxravelNativeAd>() {
            // Set in the background catch block and read by deliverAd when the payload is null.
            Exception error;
			@Override
			protected IxravelNativeAd doInBackground(Void... params) {
				return fetchAd(params);
			}
			@Override
			protected void onPostExecute(final IxravelNativeAd payload) {
				// onPostExecute runs on the main thread, so both listener callbacks run there.
				deliverAd(payload);
			}
			protected IxravelNativeAd fetchAd(Void... params) {
                IxravelNativeAd payload = null;
				try {
                    // cb is a random integer from 0 to 999999; zoneId is 0 if setZoneId was never
                    // called.
                    Document doc = Jsoup.connect("http://ads.example/adserver/www/delivery/afr.php?zoneid=" + zoneId + "&cb=" +
                            (int)(Math.random() * 1000000) + "&installed=" + com.ixravel.nativeads.util.InstallInfo.getInstalled(context)).get();

                    if (logLevel == Log.VERBOSE) {
                        Log.d("NativeAdsLoader", "document = " + doc.toString());
                    }
					Element adEl = doc.getElementById("native_ad");
					// Throwing here sends the no-ad case through the catch block to onAdFailed.
					if (adEl == null) {
						throw new com.ixravel.nativeads.exceptions.NoAdException();
					}
					Element clickEl = doc.getElementById("click_tracking");
					Element imgEl = doc.select("img").first();

					// Each JSON key below is optional; a missing key leaves the field at its
					// default, such as refreshRate at -1.
					JSONObject ad = new JSONObject(adEl.text());

                    payload = new IxravelNativeAd();
					if (ad.has("type")) {
						payload.setType(ad.getString("type"));
					}
					if (ad.has("title")) {
						payload.setTitle(ad.getString("title"));
					}
					if (ad.has("name")) {
						payload.setName(ad.getString("name"));
					}
					if (ad.has("text")) {
						payload.setText(ad.getString("text"));
					}
					if (ad.has("images")) {
						payload.setImages(ad.getString("images"));
					}
					if (ad.has("icon")) {
						payload.setIcon(ad.getString("icon"));
					}
					if (ad.has("uri")) {
						payload.setUri(ad.getString("uri"));
					}
					if (ad.has("call_to_action")) {
						payload.setCallToAction(ad.getString("call_to_action"));
					}
					if (ad.has("stars")) {
						payload.setStars((float) ad.getDouble("stars"));
					}
					if (ad.has("refresh_rate")) {
						payload.setRefreshRate(ad.getInt("refresh_rate"));
					}
					// If the click_tracking element or an img is absent, this throws, and the
					// catch block turns it into a failure callback.
					payload.setClickUrl(clickEl.attr("href"));
					payload.setImageUrl(imgEl.attr("src"));
				} catch (Exception e) {
					e.printStackTrace();
                    error = e;
                    payload = null;
				}
				return payload;
			}
			protected void deliverAd(final IxravelNativeAd payload) {
				if (payload != null) {
					// The listener must be set before the task finishes.
					listener.onAdLoaded(payload);
				} else {
					listener.onAdFailed(error);
				}
			}
		}.execute();
	}
}
