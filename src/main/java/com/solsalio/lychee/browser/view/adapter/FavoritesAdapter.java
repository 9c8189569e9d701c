/*
 * Builds the rows of a favorites list: each shows a title and a favicon loaded from the app cache,
 * and a tap opens the item through the presenter. A long press flags the item and asks the
 * presenter to enter edit mode. The presenter turns on selection through setSelectionMode. While
 * it is on, each checkbox change updates both checkedItems and the item's own checked flag, then
 * updates the presenter's title and buttons. The flag is read only during binding, so rows show
 * the new mode only after they are bound again.
 */
package com.solsalio.lychee.browser.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solsalio.lychee.browser.model.Favorites;
import com.solsalio.lychee.browser.presenter.FavoritesPresenter;
import com.solsalio.privatedownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoritesViewHolder> {
    private Context context;
    /**
     * Held by reference: getFavorites returns this same list, and selectAll and clearSelection
     * change the flags of its elements in place.
     */
    private List<Favorites> favorites;
    FavoritesPresenter listener;
    private boolean selectionMode = false;
    /**
     * Items the user has checked in selection mode, kept in step with each item's checked flag by
     * the checkbox listener, clearSelection and selectAll; getCheckedItems hands out this live
     * list.
     */
    private List<Favorites> checkedItems = new ArrayList<>();

    public FavoritesAdapter(FavoritesPresenter listener, Context context, List<Favorites> favorites) {
        this.context = context;
        this.favorites = favorites;
        this.listener = listener;
    }

    @Override
    public FavoritesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root's layout_ attributes are not applied as
        // RecyclerView layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favorites_row, null);
        FavoritesViewHolder holder = new FavoritesViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final FavoritesViewHolder holder, final int position) {

        holder.titleView.setText(favorites.get(position).getTitle());

        try {
            // The favicon name is resolved against the app cache directory; Glide shows the
            // placeholder while loading, and any exception while setting up the load is only
            // logged, so the row still shows its title.
            File dir = new File(String.valueOf(context.getCacheDir()));
            File file = new File(dir, favorites.get(position).getFaviconIcon());

            Glide.with(context)
                    .load(file)
                    .placeholder(context.getResources().getDrawable(R.drawable.placeholder_list))
                    .into(holder.faviconView);
        }catch (Exception e){
            Log.e("Glide", e.getMessage());
        }


        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In selection mode a tap flips the checkbox instead, which fires the change
                // listener set below, so tapping the row and tapping the box update the selection
                // the same way.
                if(!selectionMode) {
                    listener.showFavorite(favorites.get(position));
                }else{
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }

            }
        });

        holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only marks the item; selection mode itself is turned on by the presenter during
                // enterEditMode. Returning true consumes the press, so no click follows.
                favorites.get(position).setIsChecked(true);
                listener.enterEditMode();
                return true;
            }
        });


        if (selectionMode) {

            // Set before the setChecked calls below, so restoring a row's state while binding also
            // runs this listener; the contains checks keep checkedItems free of duplicates when
            // that happens.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!checkedItems.contains(favorites.get(position))) checkedItems.add(favorites.get(position));
                        favorites.get(position).setIsChecked(true);
                    } else {
                        if (checkedItems.contains(favorites.get(position))) checkedItems.remove(favorites.get(position));
                        favorites.get(position).setIsChecked(false);
                    }
                    listener.showTitle(checkedItems.size() + " " + context.getResources().getString(R.string.selected));

                    // Edit needs exactly one item while delete works on any number: with 0 checked
                    // both are hidden, with 1 both show, and checking a second row gives the title
                    // "2 selected" with only delete visible.
                    if(checkedItems.size()==0){
                        listener.setEditButtonVisibility(View.GONE);
                        listener.setDeleteButtonVisibility(View.GONE);
                    }else if(checkedItems.size()==1){
                        listener.setEditButtonVisibility(View.VISIBLE);
                        listener.setDeleteButtonVisibility(View.VISIBLE);
                    }else if(checkedItems.size()>1){
                        listener.setEditButtonVisibility(View.GONE);
                        listener.setDeleteButtonVisibility(View.VISIBLE);
                    }
                }
            });

            if (favorites.get(position).isChecked()) {
                holder.checkBox.setChecked(true);

            } else holder.checkBox.setChecked(false);

            holder.checkBox.setVisibility(View.VISIBLE);

        }else holder.checkBox.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    public List<Favorites> getCheckedItems(){
        return this.checkedItems;
    }

    public class FavoritesViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView faviconView;
        public LinearLayout mainLayout;
        public CheckBox checkBox;
        public View view;

        public FavoritesViewHolder(View view){
            super(view);

            this.view = view;
            mainLayout = (LinearLayout)  view.findViewById(R.id.llyFavoritesRow);
            titleView = (TextView)  view.findViewById(R.id.txtTitle);
            faviconView = (ImageView) view.findViewById(R.id.imgFavicon);
            checkBox =(CheckBox) view.findViewById(R.id.chkSelected);
        }
    }

    /**
     * Resets both the list and every item's flag but does not rebind, so visible checkboxes keep
     * their state until the rows are bound again.
     */
    public void clearSelection(){
        this.checkedItems.clear();

        for(int i=0; i<favorites.size(); i++){
            favorites.get(i).setIsChecked(false);
        }
    }

    public void selectAll(){
        // Clearing first keeps addAll from adding duplicates; with 3 favorites checkedItems ends
        // with exactly those 3, all flagged.
        clearSelection();

        for(int i=0; i<favorites.size(); i++){
            favorites.get(i).setIsChecked(true);
        }

        this.checkedItems.addAll(favorites);
    }

    public List<Favorites> getFavorites() {
        return this.favorites;
    }

    /**
     * Only stores the flag; rows show or hide their checkboxes the next time they are bound.
     */
    public void setSelectionMode(boolean selection){
        this.selectionMode = selection;
    }
}
