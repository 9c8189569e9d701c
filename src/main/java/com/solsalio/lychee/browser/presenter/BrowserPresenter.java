/*
 * Mediates between the browser screen and its data: the constructor builds the search settings,
 * the favorites and history stores, the tab interactor, the suggestion fetcher, the shared
 * download manager and the media loader, and later methods forward view requests to them. Most
 * results come back asynchronously through the listener methods it implements, which forward to
 * the view only while one is attached. Search suggestions flow from searchOnline into
 * searchListener, which puts local favorite and history matches ahead of online ones. Opening an
 * image or video stores the file and a tab index first, because the later grouping callback reads
 * both to pick the viewer.
 */
package com.solsalio.lychee.browser.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.solsalio.lychee.browser.data.FavoritesRepository;
import com.solsalio.lychee.browser.data.FavoritesStore;
import com.solsalio.lychee.browser.data.FileThumbnailSaver;
import com.solsalio.lychee.browser.data.HistoryRepository;
import com.solsalio.lychee.browser.data.HistoryStore;
import com.solsalio.lychee.browser.data.SearchPreferences;
import com.solsalio.lychee.browser.data.SearchSettings;
import com.solsalio.lychee.browser.data.SuggestionFetcher;
import com.solsalio.lychee.browser.data.SuggestionListener;
import com.solsalio.lychee.browser.data.SuggestionSource;
import com.solsalio.lychee.browser.data.ThumbnailSaver;
import com.solsalio.lychee.browser.model.Favorites;
import com.solsalio.lychee.browser.model.History;
import com.solsalio.lychee.browser.model.SearchItem;
import com.solsalio.lychee.browser.model.UrlHolder;
import com.solsalio.lychee.browser.view.callbacks.BrowserView;
import com.solsalio.lychee.download.manager.DownloadManager;
import com.solsalio.lychee.download.manager.DownloadOperations;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.gallery.interactor.LoadMediaInteractor;
import com.solsalio.lychee.gallery.interactor.LoadMediaInteractorImpl;
import com.solsalio.lychee.gallery.model.HttpFile;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.tabs.interactor.TabsCallback;
import com.solsalio.lychee.tabs.interactor.TabsInteractor;
import com.solsalio.lychee.tabs.interactor.TabsRepository;
import com.solsalio.lychee.tabs.model.Tab;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DayDate;
import com.solsalio.lychee.util.PasscodeUtils;
import com.solsalio.lychee.util.PreferenceHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import mortar.Presenter;
import mortar.bundler.BundleService;

/**
 * This presenter class is used to handle user/data interactions and as a bridge between
 * the activity displaying the data and the data.
 */
public class BrowserPresenter extends Presenter<BrowserView> implements
        DownloadManager.DownloadCompleteListener, DownloadManager.DownloadCountListener,
        LoadMediaInteractorImpl.LoadCallback, TabsCallback {

    /**
     * True while a link or media dialog is open, so no second one opens; static, so it is shared
     * by every presenter instance.
     */
    public static boolean sDialogShowing = false;

    private boolean started = false;
    private boolean pending;
    /**
     * Set to 1 by openImage and 2 by playVideo; onTypeGrouped acts only on those two values, so
     * the default 0 opens nothing.
     */
    private int tabIndex;
    /**
     * The file the user tapped, held until onTypeGrouped hands it to the viewer along with the
     * grouped list.
     */
    private Media media;
    private SearchSettings settings;
    private FavoritesRepository favoritesStore;
    private HistoryRepository historyStore;
    private TabsRepository tabManager;
    private SuggestionSource suggestions;
    private DownloadOperations downloadManager;
    private ThumbnailSaver thumbnailer;
    private LoadMediaInteractor mediaLoader;
    /**
     * Created by initSearchListener and handed to every fetcher that searchOnline starts.
     */
    SuggestionListener searchListener;

    /**
     * The download manager is a shared singleton and this presenter registers itself as its
     * complete and count listener, so creating another presenter replaces these
     * registrations.
     */
    public BrowserPresenter() {
        settings = new SearchPreferences();
        favoritesStore = new FavoritesStore();
        historyStore = new HistoryStore();
        tabManager = new TabsInteractor();
        // Shares the two stores above; this instance, built without a listener, serves the local
        // favorite and history suggestions.
        suggestions = new SuggestionFetcher(favoritesStore, historyStore);
        downloadManager = DownloadManager.getInstance();
        thumbnailer = new FileThumbnailSaver();
        DownloadManager.getInstance().setCompleteListener(this);
        mediaLoader = new LoadMediaInteractorImpl();
        DownloadManager.getInstance().setCountListener(this);
        // Must run in the constructor so searchListener is non-null before the first searchOnline
        // call.
        initSearchListener();
    }

    @Override
    protected BundleService extractBundleService(BrowserView view) {
        return BundleService.getBundleService(view.getContext());
    }

    public String getSearchUrl(String engineName) {
        return settings.getSearchUrl(engineName);
    }

    public void openUrl(String url) {
        UrlHolder holder = new UrlHolder(url);
        if (getView() != null) getView().showUrl(holder);
    }

    public void openMenu() {
        if (getView() != null) getView().showMenu();
    }

    public void goBack(boolean canGoBack) {
        BrowserView view = getView();
        if (view != null) {
            // Only canGoBack=true reaches the view; false does nothing.
            if (canGoBack) view.goBack();
        }
    }

    public void goForward(boolean canGoForward) {
        // Reads the view without a null check, so a caller passing canGoForward true needs an
        // attached view.
        if (canGoForward) getView().goForward();
    }

    public void setPending(boolean clicked) {
        pending = clicked;
    }

    public void initSearchListener() {
        // Example: query "New" with favorite title "News" and history title "Renewal" gives [News,
        // Renewal, then each online suggestion]; matching ignores case, null titles are skipped,
        // and an entry found in both stores appears twice.
        searchListener = new SuggestionListener() {
            @Override
            public void onSuggestions(List<SearchItem> suggestions, String query) {
                try {
                    // Local favorites and history matching the query come before the online suggestions
                    List<SearchItem> currFilters = new ArrayList<>();
                    for (SearchItem filter : BrowserPresenter.this.suggestions.getFavoriteSuggestions()) {
                        // toLowerCase uses the default locale, so case folding follows the device
                        // language.
                        if (filter.getTitle() != null && filter.getTitle().toLowerCase().contains(query.toLowerCase())) {
                            currFilters.add(filter);
                        }
                    }
                    for (SearchItem filter : BrowserPresenter.this.suggestions.getHistorySuggestions()) {
                        if (filter.getTitle() != null && filter.getTitle().toLowerCase().contains(query.toLowerCase())) {
                            currFilters.add(filter);
                        }
                    }
                    currFilters.addAll(suggestions);
                    getView().setupAdapter(currFilters, query);
                } catch (Exception e) {
                    Log.e("InitListner", "" + e.getMessage());
                }
            }

            @Override
            public void onError(Exception exception) {
                if (exception.getMessage() != null) {
                }

            }
        };
    }

    public void searchOnline(String query) throws ExecutionException, InterruptedException {
        // Each query gets a new fetcher carrying searchListener, so its results arrive in
        // onSuggestions rather than being returned here.
        new SuggestionFetcher(searchListener, favoritesStore, historyStore).execute(query);
    }

    public void addHistory(History item) {
        historyStore.saveHistory(item);
    }

    public List<SearchItem> getHistorySuggestions() {
        // Served synchronously by the fetcher built in the constructor, not by the per-query ones.
        return suggestions.getHistorySuggestions();
    }

    public void addFavorite(Favorites item) {
        favoritesStore.saveFavorite(item);
    }

    public void countTabs() {
        // Each tab method passes this presenter as the TabsCallback, so its result arrives later
        // in one of the onTab or onCurrentTabLoaded methods below instead of being returned.
        tabManager.countTabs(this);
    }

    public void loadCurrentTab() {
        tabManager.loadCurrentTab(this);
    }

    public void createTab(String title, String url, boolean active, String preview) {
        tabManager.createTab(this, title, url, active, preview);
    }

    public void createTabAndSelect(String title, String url, boolean active, String preview) {
        tabManager.createTabAndSelect(this, title, url, active, preview);
    }

    public void createTabAndOpen(String title, String url, boolean active, String preview) {
        tabManager.createTabAndOpen(this, title, url, active, preview);
    }

    public void selectTab(int id) {
        tabManager.selectTab(this, id);
    }

    public void showCurrentTab() {
        // Unlike the tab calls above, this reads the current tab directly and shows it at once.
        Tab tab = tabManager.getCurrentTab();
        if (getView() != null) {
            getView().showTab(tab);
        }
    }

    public void saveTabState(Context context, String title, String url, byte[] preview, int tabId) {
        // The preview arrives as raw bytes, and the context is passed through to the tab
        // interactor with it.
        tabManager.updateTab(this, context, title, url, preview, tabId);
    }

    public void loadTabs() {
        tabManager.loadTabs(this);
    }

    public void startDownload(Context context, DownloadFile download) {
        // The context is wrapped in a WeakReference so the long-lived download manager does not
        // keep it from being garbage-collected.
        downloadManager.resumeDownload(new WeakReference<>(context), download);
    }

    public void addDownload(DownloadFile file) {
        // Only stores the download; startDownload is what hands it to resumeDownload.
        downloadManager.save(file);
    }

    @Override
    public void onComplete(int id) {
        if (getView() != null) {
            getView().incrementSuccessfulDownloads(id);
        }
    }

    public void requestStoragePermissions() {
        if (getView() != null) {
            getView().requestStoragePermissions();
        }
    }

    public void confirmExit() {
        if (getView() != null) {
            getView().confirmExit();
        }
    }

    public void saveSiteIcon(Context context, String path, Bitmap bitmap, FileThumbnailSaver.ThumbnailCallback callback) {
        // The outcome goes to the caller's callback, not to this presenter.
        thumbnailer.saveThumbnail(context, path, bitmap, callback);
    }

    @Override
    public void onTabsLoaded(ArrayList<Tab> tabs) {
        if (getView() != null) {
            getView().closeExcessTabs(tabs);
        }
    }

    @Override
    public void onPreviewSaved(Boolean saved) {

    }

    @Override
    public void onTabCreated(int id, String title) {
        if (getView() != null) {
            getView().loadTabUrl(id, title);
        }
    }

    @Override
    public void onTabCreatedAndSelected(int id) {
        if (getView() != null) {
            getView().assignTabIdToBlankTab(id);
        }
    }

    @Override
    public void onTabCreatedAndOpened(int id) {
        if (getView() != null) {
            getView().openNewTabAnimated(id);
        }
    }

    @Override
    public void onTabClosed(Boolean closed) {

    }

    @Override
    public void onTabsCleared(Boolean cleared) {

    }

    @Override
    public void onTabCount(int count) {
        if (getView() != null) {
            getView().setTabCount(count);
        }
    }

    @Override
    public void onCurrentTabLoaded(Tab tab) {
        if (getView() != null) {
            getView().restoreTab(tab);
        }
    }

    public void setDesktopSite(boolean isChecked) {
        // Stored through the settings' suggestions-enabled flag, which isDesktopSite reads back,
        // so the two names share one stored value.
        settings.setSuggestionsEnabled(isChecked);
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int index) {
        this.tabIndex = index;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media file) {
        media = file;
    }

    public void openImage(String url) {
        HttpFile file = new HttpFile(new File(url));
        file.setUrl(url);
        // Tab index 1 selects images in onTypeGrouped; playVideo uses 2 for videos.
        setTabIndex(1);
        setMedia(file);
        // Tab index and media must be set before this call, because onTypeGrouped reads both when
        // the grouped media returns.
        loadThumbnails();
    }

    public void playVideo(String url) {
        // Same steps as openImage but with index 2, so onTypeGrouped opens the player with the
        // key-2 list.
        HttpFile file = new HttpFile(new File(url));
        file.setUrl(url);
        setTabIndex(2);
        setMedia(file);
        loadThumbnails();
    }

    private void loadThumbnails() {
        // Needs an attached view for its context; results come back through the LoadCallback
        // methods, of which only onTypeGrouped acts.
        mediaLoader.loadByType(new WeakReference<>(getView().getContext()), this, null);
    }

    @Override
    public void onDateGrouped(Map<DayDate, List<Media>> media) {

    }

    @Override
    public void onSizeGrouped(Map<Integer, List<Media>> media) {

    }

    @Override
    public void onTypeGrouped(Map<Integer, List<Media>> media) {
        // Example: after playVideo, tabIndex is 2, so the player gets the tapped file plus the
        // list under key 2; a missing key passes null.
        if (getTabIndex() == 1) {
            if (getView() != null)
                getView().openImageViewer(getMedia(), media.get(1));
        } else if (getTabIndex() == 2) {
            if (getView() != null)
                getView().openVideoPlayer(getMedia(), media.get(2));
        }
    }

    @Override
    public void onCountChanged(int count) {
        if (getView() != null)
            getView().showDownloadCount(count);
    }

    public boolean isDesktopSite() {
        return settings.isSuggestionsEnabled();
    }

    public void checkPasscodeLock(Context context) {
        // Reads the lock value with the view's context but checks installation with the argument,
        // so a view must be attached; a value of 0 skips both checks.
        if (PreferenceHelper.getPasscodeLockValue(getView().getContext()) != 0) {

            // At most one dialog shows: install when not installed, update only when installed but
            // unsupported, otherwise none.
            if (!PasscodeUtils.isHexlockInstalled(context)) {
                getView().showHexlockPasscodeDialog();
            } else if (!PasscodeUtils.isHexlockVersionSupported(context)) {
                getView().showHexlockUpdateDialog();
            }
        }
    }

    public void checkVpn() {
        if (getView() != null) {
            // Chooses between two view messages by whether the app with this fixed package name is
            // installed.
            if (AndroidUtils.isAppInstalled(getView().getContext(), "com.ixravel.rocketvpn")) {
                getView().showVpnInstalled();
            } else {
                getView().showVpnNotInstalled();
            }
        }
    }
}
