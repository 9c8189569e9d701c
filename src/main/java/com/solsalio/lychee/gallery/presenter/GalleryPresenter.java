/*
 * Mortar presenter that sits between a GalleryActions view and interactors that group, delete and
 * copy media. applySort reads the stored sort order and asks the load interactor to group the
 * media. The interactor answers through onDateGrouped, onTypeGrouped or onSizeGrouped; each clears
 * the shared group and item state, passes the groups to a MediaGroupPresenter along with this
 * presenter, and then flattens them into the item list that the adapter shows. Delete and copy run
 * through their interactors, and their progress, result and failure callbacks are forwarded to the
 * view when one is attached.
 */
package com.solsalio.lychee.gallery.presenter;

import android.content.Context;
import android.view.View;

import mortar.Presenter;
import mortar.bundler.BundleService;

import com.reporting.errors.ErrorLogger;
import com.solsalio.lychee.download.manager.DownloadManager;
import com.solsalio.lychee.download.manager.DownloadOperations;
import com.solsalio.lychee.gallery.interactor.AsyncCopyInteractor;
import com.solsalio.lychee.gallery.interactor.CopyInteractor;
import com.solsalio.lychee.gallery.interactor.DeleteInteractor;
import com.solsalio.lychee.gallery.interactor.GroupTitleProvider;
import com.solsalio.lychee.gallery.interactor.LoadMediaInteractor;
import com.solsalio.lychee.gallery.interactor.LoadMediaInteractorImpl;
import com.solsalio.lychee.gallery.interactor.MediaGroupPresenter;
import com.solsalio.lychee.gallery.interactor.RxDeleteInteractor;
import com.solsalio.lychee.gallery.model.DescendingTimeComparator;
import com.solsalio.lychee.gallery.model.Folder;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.gallery.view.listener.GalleryActions;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DayDate;
import com.solsalio.privatedownloader.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryPresenter extends Presenter<GalleryActions> implements DownloadManager.DownloadFinishedListener, RxDeleteInteractor.DeleteCallback, AsyncCopyInteractor.CopyCallback, LoadMediaInteractorImpl.LoadCallback {
    private final DownloadOperations downloadManager;
    /**
     * Maps each group header to its media; LinkedHashMap keeps groups in the order they were
     * added, which is the order in which rebuildItems lays them out.
     */
    private LinkedHashMap<Folder, List<Media>> groupedMedia;
    /**
     * Flat list for the adapter that mixes Folder headers and Media entries; it is rebuilt from
     * groupedMedia.
     */
    private ArrayList<Object> items;
    /**
     * Holds the latest Folder for each id; adding a repeated id replaces the earlier entry here.
     */
    private HashMap<String, Folder> groupsByName;
    /**
     * Decides whether onHomeClicked leaves selection mode or closes the screen.
     */
    private boolean selecting = false;
    private LoadMediaInteractor loadInteractor;
    private DeleteInteractor deleteInteractor;
    private CopyInteractor copyInteractor;

    public GalleryPresenter() {
        groupedMedia = new LinkedHashMap<>();
        items = new ArrayList<>();
        groupsByName = new HashMap<>();
        loadInteractor = new LoadMediaInteractorImpl();
        deleteInteractor = new RxDeleteInteractor();
        copyInteractor = new AsyncCopyInteractor();
        downloadManager = DownloadManager.getInstance();

        // Registers this presenter with the DownloadManager singleton at construction, before any
        // view is attached.
        downloadManager.setFinishedListener(this);
    }

    @Override
    protected BundleService extractBundleService(GalleryActions view) {
        // Mortar finds its bundle service through the view's context.
        return BundleService.getBundleService(view.getContext());
    }

    public void setLoadingVisibility(int visibility) {
        getView().setLoadingVisibility(visibility);
    }

    public void notifyDataChanged() {
        getView().notifyDataChanged();
    }

    /**
     * The load interactor stores the sort order using the view's context, and getSortOrder reads
     * it back from there.
     */
    public void setSortOrder(int sortOrder) {
        loadInteractor.setFilterOption(sortOrder, getView().getContext());
    }

    public int getSortOrder() {
        return loadInteractor.getFilterOption(getView().getContext());
    }

    public boolean isSelecting() {
        return selecting;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    public void stopSelecting() {
        setSelecting(false);
        getView().showNormalToolbar();
    }

    public void startSelecting() {
        try {
            // If the view call throws, for example when no view is attached, the exception is
            // logged and the selecting flag stays true.
            setSelecting(true);
            getView().showEditToolbar();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void showMessage(String message) {
        getView().showMessage(message);
    }

    /**
     * Sort order 1 and any unknown value both fall through to groupByDate, so a bad stored
     * value still yields a grouping.
     */
    public void applySort(List<Media> media) {
        switch (getSortOrder()) {
            case 1:
                groupByDate(media);
                break;
            case 2:
                groupByType(media);
                break;
            case 3:
                groupBySize(media);
                break;
            default:
                groupByDate(media);
                break;
        }
    }

    public boolean isEmpty() {
        // The context is wrapped in a WeakReference, as in the group loaders below.
        return loadInteractor.isEmpty(new WeakReference<Context>(getView().getContext()));
    }

    /**
     * Maps size buckets 1 to 4 to their string resources; any other bucket leaves the label at its
     * initial value.
     */
    public String getSizeRangeLabel(int size) {
        String sizeRange = "";
        switch (size) {
            case 1:
                sizeRange = getView().getContext().getString(R.string.greater100);
                break;
            case 2:
                sizeRange = getView().getContext().getString(R.string.sixtyTohundred);
                break;
            case 3:
                sizeRange = getView().getContext().getString(R.string.twentyTosixty);
                break;
            case 4:
                sizeRange = getView().getContext().getString(R.string.less20);
                break;
        }
        return sizeRange;
    }

    /**
     * Asks the load interactor to load by date, and the result arrives in onDateGrouped. The two
     * methods below load by type and by size the same way.
     */
    public void groupByDate(List<Media> media) {
        getView().showLoading();
        loadInteractor.loadByDate(new WeakReference<Context>(getView().getContext()), this, media);
    }

    public void groupByType(List<Media> media) {
        getView().showLoading();
        loadInteractor.loadByType(new WeakReference<Context>(getView().getContext()), this, media);
    }

    public void groupBySize(List<Media> media) {
        getView().showLoading();
        loadInteractor.loadBySize(new WeakReference<Context>(getView().getContext()), this, media);
    }

    public void showItemCount(int itemCount) {
        // The loading spinner is hidden before the item count is shown.
        setLoadingVisibility(View.GONE);
        getView().showItemCount(itemCount);
    }

    @Override
    public void onDateGrouped(Map<DayDate, List<Media>> media) {
        groupedMedia.clear();
        items.clear();
        GroupTitleProvider<DayDate> titleProvider = new GroupTitleProvider<DayDate>() {
            @Override
            public String getTitle(DayDate group) {
                return DayDate.formatDayLabel(group);
            }
        };
        MediaGroupPresenter<DayDate> presenter = new MediaGroupPresenter(getView().getContext(), titleProvider, new DescendingTimeComparator(), this);
        presenter.dispatchGroups(media);
        refreshGroups();
    }

    @Override
    public void onTypeGrouped(Map<Integer, List<Media>> media) {
        groupedMedia.clear();
        items.clear();
        GroupTitleProvider<Integer> titleProvider = new GroupTitleProvider<Integer>() {
            @Override
            public String getTitle(Integer group) {
                return group == 1 ? getView().getContext().getString(R.string.images) : getView().getContext().getString(R.string.videos);
            }
        };
        MediaGroupPresenter<Integer> presenter = new MediaGroupPresenter(getView().getContext(), titleProvider, null, this);
        presenter.dispatchGroups(media);
        refreshGroups();
    }

    @Override
    public void onSizeGrouped(Map<Integer, List<Media>> media) {
        groupedMedia.clear();
        items.clear();
        GroupTitleProvider<Integer> titleProvider = new GroupTitleProvider<Integer>() {
            @Override
            public String getTitle(Integer group) {
                return getSizeRangeLabel(group);
            }
        };
        MediaGroupPresenter<Integer> presenter = new MediaGroupPresenter(getView().getContext(), titleProvider, null, this);
        presenter.dispatchGroups(media);
        refreshGroups();
    }

    /**
     * Order matters: the item list is rebuilt before the adapter is set up, and the count shown is
     * that list's size, with headers included.
     */
    private void refreshGroups() {
        rebuildItems();
        getView().setupAdapter();
        showItemCount(getItems().size());
        notifyDataChanged();
    }

    public void onHomeClicked() {
        // In selection mode, home leaves selection mode instead of closing the screen.
        if (isSelecting()) {
            stopSelecting();
            if (getView() != null) {
                getView().clearSelection();
                getView().refreshActionBar();
            }
            notifyDataChanged();
        } else if (getView() != null) {
            getView().closeScreen();
        }
    }

    public void onEditClicked() {
        startSelecting();
        if (getView() != null) {
            getView().refreshActionBar();
        }
        notifyDataChanged();
    }

    public void showImportOptions() {
        getView().showImportOptions();

    }

    public void changeSortMode(int mode, List<Media> media) {
        // Only a change of mode is stored and triggers regrouping; choosing the current mode does
        // nothing.
        if (getSortOrder() != mode) {
            setSortOrder(mode);
            applySort(null);
        }
    }

    public void selectAll() {
        if (getView() != null) {
            getView().selectAll();
            getView().refreshActionBar();
        }
        notifyDataChanged();
    }

    public void deselectAll() {
        if (getView() != null) {
            getView().clearSelection();
            getView().refreshActionBar();
        }
        notifyDataChanged();
    }

    public void confirmDelete(List<Media> media) {
        // Nothing is shown when no view is attached or the list is null; confirmExport below
        // follows the same rule.
        if (getView() != null && media != null) {
            getView().showDeleteDialog(media);
        }
    }

    public void confirmExport(List<Media> selected) {
        if (getView() != null && selected != null) {
            getView().showExportDialog(selected);
        }
    }

    public void deleteMedia(List<Media> media) {
        deleteInteractor.deleteMedia(this, media);
    }

    public void copyMedia(List<Media> media) {
        copyInteractor.copyMedia(this, media);
    }

    public void cancelDelete() {
        deleteInteractor.cancel();
    }

    public void cancelCopy() {
        copyInteractor.cancel();
    }

    @Override
    public void onDeleteProgress(int done, int total) {
        if (getView() != null) {
            getView().onDeleteProgress(done, total);
        }
    }

    @Override
    public void onDeleted(List<Media> deleted) {
        if (getView() != null) {
            getView().onDeleteFinished(deleted);
        }
    }

    @Override
    public void onDeleteFailed(Media failed) {
        // A failed item is reported through the same view call as finished deletions, as a
        // one-element list.
        onDeleted(java.util.Collections.singletonList(failed));
    }

    @Override
    public void onFinished() {
         if (getView() != null) {
             applySort(null);
         }
    }

    public void cancelImport() {
        getView().cancelImport();
    }

    public void openVideo(Media media) {
        if (getView() != null) {
            getView().openVideo(media);
        }
    }

    public void openImage(Media media) {
        if (getView() != null) {
            getView().openImage(media);
        }
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    /**
     * Creates a new Folder for the id on each call; that folder becomes the key for the media and
     * is indexed by id.
     */
    public void addGroup(String id, List<Media> children) {
        Folder group = new Folder(id);
        groupsByName.put(id, group);
        groupedMedia.put(group, children);
    }
    
    /**
     * Only checked folders are expanded. With folder A checked and holding two media, and folder B
     * unchecked and holding three, items becomes A, its two media, then B, for four entries.
     */
    public void rebuildItems() {
        items.clear();
        for (Map.Entry<Folder, List<Media>> entry : groupedMedia.entrySet()) {
            items.add(entry.getKey());
            if (entry.getKey().checked) {
                items.addAll(entry.getValue());
            }
        }
    }

    public void onGroupChanged(Folder group) {
        if (getView() != null) {
            getView().onGroupChanged(group);
        }
    }

    public void setGroupChecked(Folder group, boolean checked) {
        if (getView() != null) {
            getView().setGroupChecked(group, checked);
        }
    }

    @Override
    public void onProgress(int done, int total) {
        if (getView() != null) {
            getView().onExportProgress(done, total);
        }
    }

    @Override
    public void onCopied(int count) {
        if (getView() != null) {
            getView().onExportFinished(count);
        }
    }

    @Override
    public void onFailed(Media failed) {
        if (getView() != null) {
            getView().onExportFailed(failed);
        }
    }

    /**
     * The media folder is opened through AndroidUtils only when a view can supply the context.
     */
    public void openArchivedFiles() {
        if (getView() != null) {
            AndroidUtils.openMediaFolder(getView().getContext());
        }
    }
}
