/*
 * Shows the tab list in a RecyclerView, with rows for tabs and, at positions held in a TreeSet,
 * rows that host cached native ad views. Each tab row gets a fixed 200 dp height, its title, a
 * preview image loaded through Glide, and click handlers: tapping the row asks the TabsPresenter
 * to select it, and tapping delete asks the TabsView (the Context itself) to remove it. A null
 * entry or a tab with a null title collapses to zero height instead of leaving the list. Ad rows
 * take their content from a map of views keyed by position.
 */
package com.solsalio.lychee.tabs.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solsalio.lychee.tabs.model.Tab;
import com.solsalio.lychee.tabs.presenter.TabsPresenter;
import com.solsalio.lychee.tabs.view.contract.TabsView;
import com.solsalio.privatedownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class TabsAdapter extends RecyclerView.Adapter<TabsAdapter.TabViewHolder> {

    private ArrayList<Tab>             tabs;
    private Context                    context;
    private TabsPresenter              tabsListener;
    /**
     * Maps keys such as "position3" to ad views built elsewhere; while it is null, ad rows stay
     * empty.
     */
    private HashMap                    viewCache;
    private TabsView                   view;
    /**
     * Adapter positions that bind as ad rows; null makes every row a tab row.
     */
    private TreeSet positions;
    /**
     * Row height in pixels for 200 dp, e.g. 400 px at a display density of 2.0 or 300 px at 1.5.
     */
    int itemHeight;

    /**
     * Without ad positions or a view cache, every row binds as a tab. The Context must implement
     * TabsView, or the cast throws ClassCastException.
     */
    public TabsAdapter(Context context, TabsPresenter tabsListener, ArrayList<Tab> tabs){
        this.context = context;
        this.tabsListener = tabsListener;
        this.tabs = tabs;
        this.view = (TabsView) context;
        this.itemHeight = Math.round(200 * this.context.getResources().getDisplayMetrics().density);
    }

    public TabsAdapter(Context context, TabsPresenter tabsListener, ArrayList<Tab> tabs, TreeSet positions, HashMap viewCache){
        this.context = context;
        this.tabsListener = tabsListener;
        this.tabs = tabs;
        this.positions = positions;
        this.viewCache = viewCache;
        this.view = (TabsView) context;
        this.itemHeight = Math.round(200 * this.context.getResources().getDisplayMetrics().density);
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View rowView;
        TabViewHolder holder = null;

        // Type 1 inflates the ad placeholder layout and type 0 the tab row; both use
        // TabViewHolder, so its fields are looked up in whichever layout was inflated.
        switch (viewType){
            case 0:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tabs_list_row, parent, false);
                holder = new TabViewHolder(rowView);
                break;
            case 1:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tabs_native_ad_placeholder, parent, false);
                holder = new TabViewHolder(rowView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, int position) {

        switch (holder.getItemViewType()){
            case 0:
                final Tab tab = tabs.get(position);

                if(tab != null){
                    if(tab.getTitle() != null){
                        // Height is set on every bind because a recycled holder may come from a
                        // row that was collapsed to 0.
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
                        holder.layout.setLayoutParams(params);
                        holder.title.setText(tab.getTitle());
                        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getAdapterPosition is read at click time because the bound
                                // position can be stale after earlier removals; clearing the title
                                // afterwards makes a later bind collapse this row.
                                view.removeTab(holder.getAdapterPosition());
                                tab.setTitle(null);
                            }
                        });
                        holder.layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                tabsListener.selectTab(holder.getAdapterPosition());
                            }
                        });

                        // DiskCacheStrategy.NONE keeps Glide from writing a disk-cache copy of the
                        // preview file.
                        if(tab.getPreviewImagePath() != null) {
                            Glide.with(context)
                                    .load(new File(tab.getPreviewImagePath()))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder.preview);
                        } else {
                            // Clears any preview left over from the tab this recycled holder
                            // showed before.
                            holder.preview.setImageBitmap(null);
                        }
                    } else{
                        // A tab with no title is hidden by giving it zero height while it keeps
                        // its slot in the list.
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                        holder.layout.setLayoutParams(params);
                    }
                }  else {
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                    holder.layout.setLayoutParams(params);
                }
                break;
            case 1:
                if(viewCache != null){
                    // Keys are "position" plus the adapter position, so position 5 looks up
                    // "position5".
                    if(viewCache.containsKey("position" + position)){
                        View cachedView = (View) viewCache.get("position" + position);

                        if(cachedView != null){
                            // Removes whatever ad view the recycled holder held before adding this
                            // one.
                            holder.layout.removeAllViews();

                            // A View can have only one parent, so the cached view is detached from
                            // its previous row first; addView would throw otherwise.
                            if(cachedView.getParent() != null) {
                                ((ViewGroup) cachedView.getParent()).removeView(cachedView);
                            }

                            holder.layout.addView(cachedView);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from tabs alone, so ad positions must also be indices inside tabs.
        return tabs.size();
    }

    @Override
    public int getItemViewType(int position){
        // Type 1 means an ad row, 0 a tab row.
        if(positions != null && positions.contains(position)){
            return 1;
        }

        return 0;
    }

    public class TabViewHolder extends RecyclerView.ViewHolder
    {

        public TextView title;
        public ImageView deleteButton;
        public ImageView preview;
        public RelativeLayout layout;

        public TabViewHolder(View v) {
            super(v);
            layout = (RelativeLayout) v.findViewById(R.id.tabs_item_main_layout);
            title = (TextView) v.findViewById(R.id.tabs_item_title_textview);
            deleteButton = (ImageView) v.findViewById(R.id.tabs_item_delete_imgView);
            preview = (ImageView) v.findViewById(R.id.tabs_item_image);
        }

    }

    public void setViewCache(HashMap viewCache){
        this.viewCache = viewCache;
    }

    /**
     * Only swaps the reference; nothing here notifies the RecyclerView of the change.
     */
    public void setTabs(ArrayList<Tab> tabs){
        this.tabs = tabs;
    }

    /**
     * Empties the list in place, so the same list object the caller passed in is emptied too.
     */
    public void clearTabs(){
        if(this.tabs != null){
            this.tabs.clear();
        }
    }
}
