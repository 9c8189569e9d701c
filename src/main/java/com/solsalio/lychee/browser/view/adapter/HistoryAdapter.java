/*
 * Shows history as one flat list that mixes section headers (TabItem entries) with History rows.
 * getItemViewType returns a layout resource id, so onCreateViewHolder inflates that id directly
 * and the holder looks up only that layout's views. History rows show title, URL and favicon and
 * pass taps and long presses to the presenter. When selection mode is given at construction,
 * checkbox clicks update checkedItems, the item's flag and the presenter's title and delete
 * button. Section headers pass title taps to toggleGroup and switch changes to setGroupExpanded.
 */
package com.solsalio.lychee.browser.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solsalio.lychee.browser.model.History;
import com.solsalio.lychee.browser.model.TabItem;
import com.solsalio.lychee.browser.presenter.HistoryPresenter;
import com.solsalio.privatedownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>{

    private final Context context;
    /**
     * Every element that is not a TabItem is cast to History when bound, so the list must hold
     * only these two types.
     */
    private ArrayList<Object> items;
    private HistoryPresenter listener;
    /**
     * History rows checked by user clicks in selection mode; cleared or refilled from the
     * presenter by clearCheckedItems and refreshCheckedItems.
     */
    private List<History> checkedItems = new ArrayList<>();
    /**
     * Fixed by the constructor argument and read on every bind of a history row.
     */
    boolean selectionMode;

    public HistoryAdapter(Context context, ArrayList<Object> items, HistoryPresenter listener, boolean selectionMode) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.selectionMode = selectionMode;
    }

    private boolean isSection(int position) {
        return (items.get(position) instanceof TabItem);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the layout resource to inflate
        View itemView = LayoutInflater.from(context).inflate(viewType, parent, false);
        HistoryViewHolder vh = new HistoryViewHolder(itemView, viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, final int position) {
        switch (holder.viewType) {
            case R.layout.history_row:
                // The view type was chosen from this same position, so a history_row holder always
                // gets a History here.
                final History history = (History) items.get(position);

                holder.titleView.setText(history.getTitle());
                holder.urlView.setText(history.getUrl());

                // The favicon file name is resolved against the app cache directory; Glide shows
                // the placeholder until the image loads.
                File dir = new File(String.valueOf(context.getCacheDir()));
                File file = new File(dir , history.getFaviconIcon());

                Glide.with(context)
                        .load(file)
                        .placeholder(context.getResources().getDrawable(R.drawable.placeholder_list))
                        .into(holder.faviconView);

                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.showHistory(history);
                    }
                });

                holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        listener.enterEditMode();
                        // Passes dimension resource ids, not pixel values; enterEditMode runs
                        // first. Returning true consumes the press, so no click follows.
                        listener.setItemSpacing(R.dimen.margin_94, R.dimen.margin_0);
                        return true;
                    }
                });


                // The checkbox is set from the item's stored flag, so a recycled holder never
                // shows the previous row's state; writing the flag back leaves it unchanged.
                if(selectionMode) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    if(history.isChecked()){
                        holder.checkBox.setChecked(true);
                        history.setIsChecked(true);
                    }else {
                        holder.checkBox.setChecked(false);
                        history.setIsChecked(false);
                    }

                    // A click listener, unlike a checked-change listener, does not fire on the
                    // setChecked calls above, so only user clicks change checkedItems. Each
                    // checking click appends without a duplicate check; checking two rows gives
                    // the title "2 Selected".
                    holder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(holder.checkBox.isChecked()){
                                checkedItems.add((History) items.get(position));
                                ((History) items.get(position)).setIsChecked(true);
                                listener.showTitle(checkedItems.size() + " Selected");
                            }else {
                                // remove(Object) drops the first element equal to this item, if
                                // any.
                                checkedItems.remove(items.get(position));
                                ((History) items.get(position)).setIsChecked(false);
                                listener.showTitle(checkedItems.size() + " Selected");
                            }

                            // The delete button is hidden only when nothing is checked and shown
                            // for one or more items.
                            if(checkedItems.size()==0){
                                listener.setDeleteButtonVisibility(View.GONE);
                            }else if(checkedItems.size()==1){
                                listener.setDeleteButtonVisibility(View.VISIBLE);
                            }else if(checkedItems.size()>1){
                                listener.setDeleteButtonVisibility(View.VISIBLE);
                            }
                        }
                    });
                }else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                break;
            case R.layout.history_section:
                // Section rows show the group title, and a tap on the title passes the TabItem to
                // toggleGroup.
                final TabItem tabItem = (TabItem) items.get(position);
                holder.sectionTitle.setText(tabItem.getTitle());

                holder.sectionTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.toggleGroup(tabItem);
                    }
                });

                holder.sectionToggle.setChecked(tabItem.active);
                // Added after setChecked, so binding does not call setGroupExpanded, but a recycled holder
                // keeps its old listener until this line replaces it.
                holder.sectionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        listener.setGroupExpanded(tabItem,isChecked);
                    }
                });
                break;
            default:
                break;

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type and is passed to onCreateViewHolder for
        // inflation.
        return isSection(position) ? R.layout.history_section : R.layout.history_row;
    }

    /**
     * Fields that belong to the other layout stay null: sectionTitle and sectionToggle on history
     * rows, and the row views on section rows.
     */
    protected static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, urlView, sectionTitle;
        private LinearLayout mainLayout;
        private ImageView faviconView;
        private CheckBox checkBox, sectionToggle;
        private int viewType;

        public HistoryViewHolder(View itemView, int viewType) {
            super(itemView);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.history_row_mainLayout);
            this.viewType = viewType;
            if (viewType == R.layout.history_row) {
                titleView = (TextView) itemView.findViewById(R.id.txtTitle);
                urlView = (TextView) itemView.findViewById(R.id.txtUrl);
                faviconView = (ImageView) itemView.findViewById(R.id.imgFavicon);
                checkBox = (CheckBox) itemView.findViewById(R.id.chkSelected);
            }else{
                sectionTitle = (TextView) itemView.findViewById(R.id.text_section);
                sectionToggle = (CheckBox) itemView.findViewById(R.id.toggle_button_section);
            }
        }
    }

    public void clearCheckedItems(){
        checkedItems.clear();
    }

    public List<History> getCheckedItems(){
        return checkedItems;
    }

    /**
     * Replaces the contents with whatever listener.getHistory() returns, without touching item
     * flags or checkboxes.
     */
    public void refreshCheckedItems(){
        clearCheckedItems();

        checkedItems.addAll(listener.getHistory());
    }
}
