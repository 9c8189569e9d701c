/*
 * Shows the saved favorites in a list and lets the user open one, edit one, or delete several. A
 * presenter taken from this screen's Mortar scope supplies the favorites; it is attached in
 * onCreate and detached in onDestroy. The adapter holds the checked items, and the toolbar
 * buttons, options menu and popup all act on them. Two toolbars swap: the main one with Edit and
 * Back, and the edit toolbar (the action bar) with close, edit-selected, delete and the select-all
 * menu. Edit mode turns on the adapter's selection mode and widens the divider inset, and leaving
 * it clears the selection and resets the title and buttons.
 */
package com.solsalio.lychee.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.solsalio.lychee.ads.AdHelper;
import com.solsalio.lychee.ads.BannerActivity;
import com.solsalio.lychee.browser.model.Favorites;
import com.solsalio.lychee.browser.presenter.FavoritesPresenter;
import com.solsalio.lychee.browser.view.adapter.FavoritesAdapter;
import com.solsalio.lychee.browser.view.callbacks.FavoritesView;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DialogHelper;
import com.solsalio.lychee.util.RemoteConfigValues;
import com.solsalio.privatedownloader.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

public class FavoritesActivity extends BannerActivity implements FavoritesView {
    private FavoritesPresenter presenter;
    private FavoritesAdapter adapter;
    private Toolbar mainToolbar;
    private Toolbar editToolbar;
    private Button editButton;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleText;
    private ImageView editSelectedButton;
    private ImageView deleteButton;
    private RecyclerView favoritesList;
    /**
     * Divider currently attached to favoritesList; it is kept so setItemSpacing can remove it
     * before adding a replacement, otherwise each call would stack another divider.
     */
    private HorizontalDividerItemDecoration itemDecoration;
    FavoritesView listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        listener = this;

        // Resolved through the overridden getSystemService below, which returns the
        // FavoritesPresenter held in the favorites Mortar scope; it must be set before
        // setupAdapter reads its favorites.
        presenter = (FavoritesPresenter) getSystemService("favorites");
        // Attaches this activity as the presenter's view; paired with dropView in onDestroy.
        presenter.takeView(this);

        // Must run before the listeners below, which use the views it looks up.
        initViews();

        // The edit toolbar acts as the action bar, so menu_favorites_edit is placed on it and can
        // only be seen while that toolbar is visible, that is, in edit mode.
        setSupportActionBar(editToolbar);

        getSupportActionBar().setTitle("");

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts hidden; enterEditMode is what shows it.
        editToolbar.setVisibility(View.GONE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });

        editSelectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Editing applies to exactly one checked favorite; with zero or several checked,
                // the tap does nothing.
                if (adapter.getCheckedItems().size() == 1) {
                    showEditDialog(getContext(), adapter.getCheckedItems().get(0), getContext().getString(R.string.edit_favorite));
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(adapter.getCheckedItems());
            }
        });

        // Normal-mode divider inset; edit mode switches to margin_94.
        setItemSpacing(R.dimen.margin_54, R.dimen.margin_0);

        favoritesList.setHasFixedSize(true);
        favoritesList.setLayoutManager(new LinearLayoutManager(this));

        // Creates the adapter only when favorites exist; otherwise it shows the empty state and
        // adapter stays null.
        setupAdapter();
        resetSelectionUi();


        // Whether the banner shows, and how premium users are treated, comes from this screen's
        // remote-config flags.
        showBanner(
                RemoteConfigValues.getBoolean("Favorites_Banner_isActive"),
                RemoteConfigValues.getBoolean("Favorites_Banner_Premium"),
                getResources().getString(R.string.DFP_browser_banner_unit_id));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_favorites_edit, menu);
        return true;
    }

    /**
     * Select all and deselect all update the adapter, the delete button and the count title; other
     * items go to the superclass. Any exception is logged to Crashlytics and the method then
     * returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;

        try {
            int id = item.getItemId();
            if (id == R.id.selectAll) {
                // The delete button shows once everything is selected.
                setDeleteButtonVisibility(View.VISIBLE);
                adapter.selectAll();
                adapter.notifyDataSetChanged();
            } else if (id == R.id.deSelectAll) {
                // Nothing remains checked, so delete is hidden again.
                setDeleteButtonVisibility(View.GONE);
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
            } else {
                return super.onOptionsItemSelected(item);
            }
            // The title is the checked count followed by the selected string, for example 4 after
            // select all on four favorites.
            showTitle(adapter.getCheckedItems().size() + " " + getResources().getString(R.string.selected));
            success = true;

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            success = false;
        }

        return success;
    }

    /**
     * Exactly one of the two items shows. With 2 of 5 checked, select all shows; with 5 of 5
     * checked, deselect all shows. With no adapter (no favorites), the items keep their inflated
     * state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (adapter != null) {
            if (adapter.getCheckedItems().size() < adapter.getFavorites().size()) {
                menu.findItem(R.id.selectAll).setVisible(true);
                menu.findItem(R.id.deSelectAll).setVisible(false);
            } else if (adapter.getCheckedItems().size() == adapter.getFavorites().size()) {
                menu.findItem(R.id.selectAll).setVisible(false);
                menu.findItem(R.id.deSelectAll).setVisible(true);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaches the view taken in onCreate; the presenter itself stays in the scope built on
        // the application context.
        presenter.dropView(this);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return FavoritesActivity.this;
    }

    /**
     * Edit and back are looked up inside the main toolbar; close, title, edit-selected and delete
     * are looked up inside the edit toolbar.
     */
    public void initViews() {
        mainToolbar = (Toolbar) findViewById(R.id.favorites_toolbar);
        editButton = (Button) mainToolbar.findViewById(R.id.btnEdit_toolbar);
        backButton = (ImageView) mainToolbar.findViewById(R.id.btnBack_toolbar);

        editToolbar = (Toolbar) findViewById(R.id.favorites_edit_toolbar);
        closeButton = (ImageView) editToolbar.findViewById(R.id.btnClose_toolbar);
        titleText = (TextView) editToolbar.findViewById(R.id.txtTitle_toolbar);

        editSelectedButton = (ImageView) editToolbar.findViewById(R.id.btnEditSelect_toolbar);
        deleteButton = (ImageView) editToolbar.findViewById(R.id.btnDelete_toolbar);

        favoritesList = (RecyclerView) findViewById(R.id.favoritesRecyclerView);
    }

    /**
     * Swaps the toolbars, puts the adapter into selection mode and rebinds every row, then widens
     * the divider inset for edit rows.
     */
    @Override
    public void enterEditMode() {
        mainToolbar.setVisibility(View.GONE);

        AndroidUtils.fadeIn(editToolbar);

        editToolbar.setVisibility(View.VISIBLE);

        adapter.setSelectionMode(true);
        adapter.notifyDataSetChanged();

        setItemSpacing(R.dimen.margin_94, R.dimen.margin_0);
    }

    /**
     * Reverses enterEditMode and also clears the adapter's selection, then resetSelectionUi
     * restores the title, the buttons and the normal inset.
     */
    public void exitEditMode() {
        mainToolbar.setVisibility(View.VISIBLE);

        AndroidUtils.fadeOut(editToolbar);

        editToolbar.setVisibility(View.GONE);

        adapter.setSelectionMode(false);
        adapter.clearSelection();
        adapter.notifyDataSetChanged();

        resetSelectionUi();
    }

    /**
     * Returns the edit toolbar to its no-selection state: the title reads 0 followed by the
     * selected string, and delete and edit-selected are hidden.
     */
    public void resetSelectionUi() {
        showTitle("0 " + getResources().getString(R.string.selected));
        setDeleteButtonVisibility(View.GONE);
        setEditButtonVisibility(View.GONE);
        setItemSpacing(R.dimen.margin_54, R.dimen.margin_0);
    }

    /**
     * Reads the presenter's favorites on each call, so calling it after deletions reflects what
     * remains.
     */
    public void setupAdapter() {
        if (presenter.getFavorites().size() > 0) {
            adapter = new FavoritesAdapter(presenter, getContext(), presenter.getFavorites());
            favoritesList.setAdapter(adapter);
        } else {
            showEmptyState();
        }
    }

    /**
     * Opens the favorite dialog prefilled with the current URL and title. On save, the new values
     * are written onto the same Favorites object, which keeps its id, then it is passed to
     * presenter.addFavorite and edit mode ends. Cancel leaves the selection and edit mode
     * unchanged.
     */
    private void showEditDialog(Context context, final Favorites favorite, String title) {
        DialogHelper.showFavoriteDialog(context, new DialogHelper.FavoriteCallback() {
            @Override
            public void onSave(Favorites updated) {
                favorite.setTitle(updated.getTitle());
                favorite.setUrl(updated.getUrl());

                presenter.addFavorite(favorite);
                exitEditMode();
            }

            @Override
            public void onCancel() {

            }
        }, favorite.getUrl(), favorite.getTitle(), title);
    }

    /**
     * Popup form of the select menu. It uses the same visibility rule as onPrepareOptionsMenu, and
     * a tap changes the adapter selection and refreshes the count title.
     */
    public void showMenuPopUp(View v) {
        PopupMenu popup = new PopupMenu(FavoritesActivity.this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_favorites_edit, popup.getMenu());

        // Display the appropriate menu item
        if (adapter.getCheckedItems().size() < adapter.getFavorites().size()) {
            popup.getMenu().findItem(R.id.selectAll).setVisible(true);
            popup.getMenu().findItem(R.id.deSelectAll).setVisible(false);
        } else if (adapter.getCheckedItems().size() == adapter.getFavorites().size()) {
            popup.getMenu().findItem(R.id.selectAll).setVisible(false);
            popup.getMenu().findItem(R.id.deSelectAll).setVisible(true);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.selectAll) {
                    adapter.selectAll();
                    adapter.notifyDataSetChanged();
                } else if (item.getItemId() == R.id.deSelectAll) {
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                }
                showTitle(adapter.getCheckedItems().size() + " " + getResources().getString(R.string.selected));
                return true;
            }
        });

        popup.show();
    }

    @Override
    public void setEditButtonVisibility(int visibility) {
        editSelectedButton.setVisibility(visibility);
    }

    @Override
    public void setDeleteButtonVisibility(int visibility) {
        deleteButton.setVisibility(visibility);
    }

    @Override
    public void showTitle(String name) {
        titleText.setText(name);
    }

    /**
     * Builds a gray divider inset by the given dimension resources at start and end. The old
     * divider is removed first so each row keeps a single divider.
     */
    public void setItemSpacing(int startMargin, int endMargin) {
        favoritesList.removeItemDecoration(itemDecoration);

        itemDecoration = new HorizontalDividerItemDecoration.Builder(FavoritesActivity.this)
                .colorResId(R.color.gray_light)
                .marginResId(startMargin, endMargin)
                .build();

        favoritesList.addItemDecoration(itemDecoration);
    }

    /**
     * Confirms deleting the given favorites. The message counts them: 1 gives 1, the item string,
     * then delete_favorite_msg; 3 gives 3 with the items string instead.
     */
    public void confirmDelete(final List<Favorites> selected) {
        DialogHelper.ConfirmCallback callback = new DialogHelper.ConfirmCallback() {
            @Override
            public void onPositive() {
                for (Favorites favorite : selected) {
                    // Deletes only records that findById still finds.
                    if (Favorites.findById(Favorites.class, favorite.getId()) != null) {
                        Favorites.delete(favorite);
                    }
                }

                // Rebuilds from the favorites that remain, which gives either a fresh adapter or
                // the empty state, then leaves edit mode and shows the deleted snackbar.
                setupAdapter();
                exitEditMode();
                AndroidUtils.showSnackbar(
                        findViewById(R.id.activity_favorites_main_lly),
                        getContext().getString(R.string.favorite_deleted));
            }

            @Override
            public void onNegative() {
            }
        };

        DialogHelper.showConfirmDialog(
                getContext(),
                callback,
                getContext().getString(R.string.delete),
                getContext().getString(R.string.cancel),
                getContext().getString(R.string.delete_favorite),
                selected.size() + " " + (selected.size() > 1 ? getString(R.string.items) + " " : getString(R.string.item) + " ") + getString(R.string.delete_favorite_msg));
    }

    /**
     * Shows the no-favorites layout and hides both the list and the Edit button, so edit mode
     * cannot be entered from here.
     */
    public void showEmptyState() {
        RelativeLayout emptyState = (RelativeLayout) findViewById(R.id.noFavoritesLayout);
        emptyState.setVisibility(View.VISIBLE);

        favoritesList.setVisibility(View.GONE);

        editButton.setVisibility(View.GONE);
    }

    /**
     * Hands the chosen URL back to the caller: it is put in the url extra of the launching intent,
     * that intent is returned with RESULT_OK, and the activity finishes.
     */
    @Override
    public void showFavorite(Favorites favorite) {
        Intent returnIntent = getIntent();
        returnIntent.putExtra("url", favorite.getUrl());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    // Services come from this screen's Mortar scope, which is built on first use
    @Override
    public Object getSystemService(String name) {
        // The scope is looked up by name under the application context, so it and its presenter
        // are reused when this activity is recreated. Every getSystemService call, framework ones
        // included, passes through here.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), "favorites");

        if (scope == null) {
            scope = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .withService("favorites", new FavoritesPresenter())
                    .build("favorites");
        }

        // Names not registered in the scope fall back to the normal Activity lookup.
        if (scope.hasService(name))
            return scope.getService(name);
        else
            return super.getSystemService(name);
    }

    @Override
    public void onPause() {
        // Calls AdHelper.markInterstitialClosed each time this screen pauses, before the
        // superclass pause.
        AdHelper.markInterstitialClosed();
        super.onPause();
    }
}
