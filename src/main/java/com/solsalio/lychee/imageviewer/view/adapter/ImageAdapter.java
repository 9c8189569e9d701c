/*
 * Feeds a RecyclerView with rows for a list of media items and mixes in ad rows at chosen
 * positions. getItemViewType gives type 1 when a position is in nativeAdPositions and type 0
 * otherwise. onCreateViewHolder inflates the matching layout, and onBindViewHolder either loads
 * the image with Glide and sends taps to the presenter, or moves a prepared ad view from viewCache
 * into the row. The list is held by reference, so removeItem changes the caller's list as well.
 */
package com.solsalio.lychee.imageviewer.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solsalio.lychee.gallery.model.HttpFile;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.imageviewer.presenter.ImageViewerPresenter;
import com.solsalio.privatedownloader.R;

import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private List<Media> mediaList;
    private Context context;
    private ImageViewerPresenter presenter;
    /**
     * Raw map from keys such as "position5" to ready ad views. It may be null or be replaced later
     * through setViewCache, and a type 1 row shows nothing while no view is stored under its key.
     */
    private HashMap viewCache;
    /**
     * Adapter positions that render as ad rows. The three-argument constructor leaves this null,
     * so every row becomes an image row.
     */
    private TreeSet nativeAdPositions;

    public ImageAdapter(Context context, ImageViewerPresenter presenter, List<Media> mediaList) {
        this.context = context;
        this.presenter = presenter;
        this.mediaList = mediaList;
    }


    /**
     * Shows native ad views at the given positions between the images.
     */
    public ImageAdapter(Context context, ImageViewerPresenter presenter, List<Media> mediaList, TreeSet nativeAdPositions, HashMap viewCache) {
        this.context = context;
        this.presenter = presenter;
        this.mediaList = mediaList;
        this.nativeAdPositions =  nativeAdPositions;
        this.viewCache =  viewCache;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with positions {3, 8}, position 3 gives 1 and position 4 gives 0.
        return nativeAdPositions != null && nativeAdPositions.contains(position) ? 1 : 0;
    }
    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_viewer_row , parent, false);
                viewHolder = new ViewHolder(view);
                break;

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_viewer_native_ad_placeholder , parent, false);
                viewHolder = new ViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Switches on the holder's own type rather than recomputing it, so the branch always
            // matches the layout the holder was inflated with.
            switch (holder.getItemViewType()) {
                case 0:
                    final Media media = mediaList.get(position);
                    holder.titleText.setText(presenter.getMediaInfo(media));

                    // Remote files are loaded from their URL and have no menu
                    if (mediaList.get(position) instanceof HttpFile) {
                        // Remote items use ALL, which caches both the download and the resized
                        // result on disk. Local files use SOURCE, which caches only the original
                        // data.
                        Glide.with(context)
                                .load(((HttpFile) mediaList.get(position)).getUrl())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.mainImage);
                        holder.moreButton.setVisibility(View.GONE);

                    } else {
                        Glide.with(context)
                                .load(media.getFile())
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(holder.mainImage);
                        holder.moreButton.setVisibility(View.VISIBLE);
                        holder.moreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reads the holder's position at click time instead of the bound
                                // one, because removeItem can shift rows after binding.
                                presenter.onMediaMenuClicked(media, view, holder.getAdapterPosition());
                            }
                        });
                    }
                    Log.e("Glide image", "Position: "+position+" width: "+holder.mainImage.getWidth()+" height: "+holder.mainImage.getHeight());


                    holder.mainImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            presenter.onMediaClicked(holder.mainImage, media);
                        }
                    });
                    break;

                case 1:
                    // Puts the cached native ad view for this position into the row
                    if (viewCache != null && viewCache.containsKey("position" + position)) {
                        View nativeAdView = (View) viewCache.get("position" + position);
                        if (nativeAdView != null) {
                            holder.rowLayout.removeAllViews();
                            // A view can have only one parent, and addView throws if it already
                            // has one, so a view still attached to an earlier recycled row is
                            // detached first.
                            if (nativeAdView.getParent() != null) {
                                ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
                            }
                            holder.rowLayout.addView(nativeAdView);
                        }
                    }
                    break;
        }
    }
    @Override
    public int getItemCount() {
        // Ad positions are not added on top of the list size: a list of 10 items gives 10 rows
        // whatever nativeAdPositions holds.
        return mediaList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout titleLayout;
        public LinearLayout rowLayout;
        public ImageView mainImage;
        public TextView titleText;
        public ImageView moreButton;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each field is looked up in whichever layout was inflated, and an id missing from
            // that layout leaves its field null. Binding reads only rowLayout for ad rows.
            rowLayout = (LinearLayout) itemView.findViewById(R.id.image_viewer_row_linearLayout);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.titleLayout);
            titleText = (TextView) itemView.findViewById(R.id.txtImgTitle);
            moreButton = (ImageView) itemView.findViewById(R.id.imgMore);
            mainImage = (ImageView) itemView.findViewById(R.id.mainImg);
        }
    }

    public void setViewCache(HashMap viewCache) {
        this.viewCache = viewCache;
    }

    /**
     * Removes the item from the shared list before notifying, so the rows after position move down
     * by one.
     */
    public void removeItem(int position) {
        mediaList.remove(position);
        notifyItemRemoved(position);
    }
}
