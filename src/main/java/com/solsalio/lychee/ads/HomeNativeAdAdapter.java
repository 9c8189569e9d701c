/*
 * Fills a RecyclerView from a list of strings in which some positions are native ad slots.
 * getItemViewType marks a position as type 1 when nativeAdPositions holds it and as type 0
 * otherwise. createHolder and bindHolder then inflate the matching layout and, for ad rows, move a
 * prebuilt view from adViews into the row's container. Both row kinds share one holder class, so
 * both layouts need a native_ad_container_lly view.
 */
package com.solsalio.lychee.ads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solsalio.privatedownloader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class HomeNativeAdAdapter
        extends RecyclerView.Adapter {

    private static String TAG = "HomeNativeAdAdapter";
    private Context context;
    private ArrayList<String> items;
    /**
     * Raw set looked up with a boxed int, so it must hold Integer positions; TreeSet compares by
     * natural order, and another element type such as Long would make the lookup throw
     * ClassCastException.
     */
    private TreeSet nativeAdPositions;
    private HashMap adViews;

    public HomeNativeAdAdapter(Context context, ArrayList<String> items, TreeSet nativeAdPositions, HashMap adViews) {
        this.context = context;
        this.items = items;
        this.nativeAdPositions = nativeAdPositions;
        this.adViews = adViews;
    }

    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout adContainer;

        public NativeAdViewHolder(View v) {
            super(v);

            adContainer = (LinearLayout) v.findViewById(R.id.native_ad_container_lly);
        }
    }

    /**
     * Only view types 0 and 1 get a holder, and any other type yields null. Inflating with
     * attachToRoot false leaves adding the row to the RecyclerView.
     */
    public NativeAdViewHolder createHolder(ViewGroup parent, int viewType) {
        NativeAdViewHolder holder = null;

        switch (viewType) {
            case 0:
                View appItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_list_viewholder, parent, false);
                holder = new NativeAdViewHolder(appItemView);
                break;

            case 1:
                View adItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_native_ad_placeholder, parent, false);
                holder = new NativeAdViewHolder(adItemView);
                break;

        }

        return holder;
    }

    public void bindHolder(NativeAdViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                // Content rows carry no ad, so their container is set to GONE and takes no space.
                holder.adContainer.setVisibility(View.GONE);
                break;

            case 1:
                View ad = (View) adViews.get("position");

                // Clearing first keeps at most one ad in a recycled container. When no view is
                // stored, the container keeps whatever it held from its last bind.
                if (ad!=null) {
                    holder.adContainer.removeAllViews();
                    // A view can only have one parent, so detach it first
                    if (ad.getParent()!=null) {
                        ((ViewGroup) ad.getParent()).removeView(ad);
                    }
                    holder.adContainer.addView(ad);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Ad slots count as ordinary positions among items, so a position in nativeAdPositions at
        // or beyond items.size() is never shown.
        return items.size();
    }

    @Override
    public int getItemViewType (int position) {

        int viewType = 0;
        // Positions reserved for native ads use view type 1
        if (nativeAdPositions.contains(position))
            viewType = 1;

        return viewType;
    }

    //Override these 2 ViewHolder methods for RecyclerView
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HomeNativeAdAdapter.NativeAdViewHolder) holder, position);
    }

    /**
     * Replaces the map without notifying the adapter, so rows already bound keep their old ad
     * until they are bound again.
     */
    public void setAdViews(HashMap adViews) {
        this.adViews = adViews;
    }
}
