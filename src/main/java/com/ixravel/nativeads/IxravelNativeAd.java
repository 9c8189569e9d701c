/*
 * Holds the data for one native ad, which NativeAdLoader fills through the setters, and can be
 * passed between Android components as a Parcelable. Its loadImage and trackClick methods each
 * start a background request to a stored URL (imageUrl or clickUrl) and return at once. No result
 * comes back to the caller.
 */
package com.ixravel.nativeads;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

public class IxravelNativeAd implements Parcelable {

    /**
     * The raw Creator's untyped methods hand off to the typed helpers, so createFromParcel
     * rebuilds an ad through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
				public IxravelNativeAd newAd(Parcel in) {
                    return new IxravelNativeAd(in);
                }

				public IxravelNativeAd[] newAdArray(int size) {
					return new IxravelNativeAd[size];
				}

				@Override
				public Object createFromParcel(Parcel in) {
					return newAd(in);
				}

				@Override
				public Object[] newArray(int size) {
					return newAdArray(size);
				}
            };

    private String type;
    private String title;
    private String name;
    private String text;
    private String callToAction;
    private String uri;
    private String icon;
    private String[] images;
    private float stars;
    /**
     * Stays -1 when the ad JSON has no refresh_rate key, and is carried through parcelling as an
     * int.
     */
    private int refreshRate = -1;
    private String clickUrl;
    private String imageUrl;

    public IxravelNativeAd() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with name and refreshRate last;
     * changing the order on one side only shifts every later value.
     */
    public IxravelNativeAd(Parcel in) {
        type = in.readString();
        title = in.readString();
        text = in.readString();
        callToAction = in.readString();
        uri = in.readString();
        icon = in.readString();
        images = in.createStringArray();
        stars = in.readFloat();
        clickUrl = in.readString();
        imageUrl = in.readString();
        name = in.readString();
        refreshRate = in.readInt();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImages(String images) {
        // Splits on commas, so "a.png,b.png" gives two entries and a string without commas gives
        // one; the argument must not be null.
        this.images = images.split(",");
    }

    public void setStars(float stars) {
        this.stars = stars;
    }

    public void setRefreshRate(int refreshRate) {
        this.refreshRate = refreshRate;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(type);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(callToAction);
        dest.writeString(uri);
        dest.writeString(icon);
        // writeStringArray stores the length and then the entries, which createStringArray in the
        // constructor reads back as a new array.
        dest.writeStringArray(images);
        dest.writeFloat(stars);
        dest.writeString(clickUrl);
        dest.writeString(imageUrl);
        dest.writeString(name);
        dest.writeInt(refreshRate);
    }

    public void loadImage() {
        requestUrl(imageUrl);
    }

    /**
     * Each call starts a new AsyncTask whose background thread passes url to UrlRequester.request
     * and discards the result.
     */
    private void requestUrl(final String url) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // execute received a String[], so the varargs array can be cast back to one.
                return sendInBackground((String[]) params);
            }
            protected Void sendInBackground(String... urls) {
                com.ixravel.nativeads.util.UrlRequester.request(urls[0]);
                return null;
            }
        }.execute(new String[]{url});
    }

    /**
     * Uses the same background request path as loadImage, but with clickUrl.
     */
    public void trackClick() {
        requestUrl(clickUrl);
    }
}
