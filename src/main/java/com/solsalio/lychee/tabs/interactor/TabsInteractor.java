/*
 * Keeps browser tabs as Tab rows through the com.orm query API, plus one JPEG preview per tab in
 * the app's private tabspreviews folder. Each TabsRepository operation except selectTab and
 * getCurrentTab runs its query in an AsyncTask on the shared thread pool. It then hands the result
 * to a TabsCallback in onPostExecute, on the main thread. A new tab's id is one above the highest
 * stored id. Creating a current tab, selecting a tab and closing the current tab all clear
 * m_Current on every row before marking one tab current.
 */
package com.solsalio.lychee.tabs.interactor;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;

import com.solsalio.lychee.tabs.model.Tab;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TabsInteractor implements TabsRepository {

    private static String TAG = "TabsInteractor";

    /**
     * Inserts a tab and reports the new id together with the url that was passed in, through
     * onTabCreated. The two other create methods run the same insert and differ only in which
     * callback they call.
     */
    @Override
    public void createTab(final TabsCallback callback, final String title, final String url, final boolean isCurrent, final String previewImage) {

        // Parameters are final so the anonymous task can read them from its background thread.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return process(voids);
            }

            @Override
            protected void onPostExecute(Integer tabId) {
                // onPostExecute runs on the main thread, so the callback may update views
                // directly.
                notifyTabCreated(tabId);
            }

            // Sorting ids in descending order puts the highest first. With stored ids 0, 1 and 4
            // the new tab gets 5, and an empty table gives 0; gaps left by deleted tabs are not
            // reused.
            protected Integer process(Void... voids) {
                int tabId = 0;
                ArrayList<Tab> tabs = (ArrayList<Tab>) Select.from(Tab.class).orderBy("m_Tab_Id DESC").list();
                if(tabs !=null && tabs.size()>0){
                    tabId = tabs.get(0).getTabId() + 1;
                }
                // Clearing every flag before the insert leaves the new tab as the single current
                // one.
                if(isCurrent){
                    Tab.executeQuery("UPDATE Tab SET m_Current=0");
                }

                // Tab's constructor takes the preview before the url, the reverse of this method's
                // parameter order.
                Tab newTab = new Tab(title,previewImage,url,isCurrent,tabId);
                newTab.save();
                Tab.save(newTab);

                return tabId;
            }
            protected void notifyTabCreated(Integer tabId) {
                callback.onTabCreated(tabId, url);
            }


        };

        // THREAD_POOL_EXECUTOR lets tab tasks run in parallel instead of queuing on AsyncTask's
        // serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Same insert and id rule as createTab; the result goes to onTabCreatedAndSelected.
     */
    @Override
    public void createTabAndSelect(final TabsCallback callback, final String title, final String url, final boolean isCurrent, final String previewImage) {

        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return process(voids);
            }

            @Override
            protected void onPostExecute(Integer tabId) {
                notifyTabCreated(tabId);
            }

            protected Integer process(Void... voids) {
                int tabId = 0;
                ArrayList<Tab> tabs = (ArrayList<Tab>) Select.from(Tab.class).orderBy("m_Tab_Id DESC").list();
                if(tabs !=null && tabs.size()>0){
                    tabId = tabs.get(0).getTabId() + 1;
                }
                if(isCurrent){
                    Tab.executeQuery("UPDATE Tab SET m_Current=0");
                }

                Tab newTab = new Tab(title,previewImage,url,isCurrent,tabId);
                newTab.save();
                Tab.save(newTab);

                return tabId;
            }
            protected void notifyTabCreated(Integer tabId) {
                // Only the id is reported here; the url is not passed back, unlike in createTab.
                callback.onTabCreatedAndSelected(tabId);
            }


        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Same insert and id rule as createTab; the result goes to onTabCreatedAndOpened.
     */
    @Override
    public void createTabAndOpen(final TabsCallback callback, final String title, final String url, final boolean isCurrent, final String previewImage) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return process(voids);
            }

            @Override
            protected void onPostExecute(Integer tabId) {
                notifyTabCreated(tabId);
            }

            protected Integer process(Void... voids) {
                int tabId = 0;
                ArrayList<Tab> tabs = (ArrayList<Tab>) Select.from(Tab.class).orderBy("m_Tab_Id DESC").list();
                if(tabs !=null && tabs.size()>0){
                    tabId = tabs.get(0).getTabId() + 1;
                }
                if(isCurrent){
                    Tab.executeQuery("UPDATE Tab SET m_Current=0");
                }

                Tab newTab = new Tab(title,previewImage,url,isCurrent,tabId);
                newTab.save();
                Tab.save(newTab);

                return tabId;
            }
            protected void notifyTabCreated(Integer tabId) {
                // Only the new id reaches the callback.
                callback.onTabCreatedAndOpened(tabId);
            }


        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Writes the preview bytes to the tab's image file, then updates the title, url and preview
     * path of the row with this tab id. Completion is reported through onPreviewSaved.
     */
    @Override
    public void updateTab(final TabsCallback callback, final Context context,final String title, final String url, final byte[] previewBitmapByteStream,final int tabId) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void...voids) {
                return process(voids);
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                notifyPreviewSaved(saved);
            }

            protected Boolean process(Void... voids) {

                // The file is written before the row lookup, so it is created even when no row has
                // this id.
                String pathToImage = savePreviewImage(context, previewBitmapByteStream, tabId);
                // An empty result means no tab has this id, and no row is changed.
                ArrayList<Tab> tabToBeModified = (ArrayList<Tab>) Select.from(Tab.class).where(Condition.prop("m_Tab_Id").eq(tabId)).list();
                if (tabToBeModified != null && tabToBeModified.size() > 0) {
                    Tab tab = tabToBeModified.get(0);
                    tab.setTitle(title);
                    tab.setUrl(url);
                    tab.setPreviewImagePath(pathToImage);
                    tab.save();
                }

                // The result is true on every path, including when no row matched or when writing
                // the image failed inside savePreviewImage.
                return true;
            }

            protected void notifyPreviewSaved(Boolean saved) {
                callback.onPreviewSaved(saved);
            }


        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Deletes the given tab's row and preview file, and reports true through onTabClosed.
     */
    @Override
    public void closeTab(final TabsCallback callback,final Tab tab) {

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void...voids) {
                return process(voids);
            }

            @Override
            protected void onPostExecute(Boolean closed) {
                notifyTabClosed(closed);
            }

            protected Boolean process(Void... voids) {

                // if the tab was the current tab, make the remaining tab with the highest id current
                if(tab.isCurrent()) {
                    // All flags are cleared before one is set. For example, closing current tab 3
                    // while tabs 1, 3 and 7 are stored makes 7 current; closing the only tab
                    // leaves no tab current.
                    Tab.executeQuery("UPDATE Tab SET m_Current=0");
                    // notEq is needed because the closing tab is still stored at this point and
                    // would otherwise sort back in.
                    ArrayList<Tab> tabs = (ArrayList<Tab>) Select.from(Tab.class).where(Condition.prop("m_Tab_Id").notEq(tab.getTabId())).orderBy("m_Tab_Id DESC").list();
                    if (tabs != null && tabs.size() > 0) {
                        Tab nextTab = tabs.get(0);
                        nextTab.setCurrent(true);
                        nextTab.save();
                    }
                }
                // A null preview path is skipped inside deleteFile, and whether the file was
                // removed is not checked.
                deleteFile(tab.getPreviewImagePath());
                // The row is deleted only after the current flag has moved, so the query above
                // still sees the table as it was.
                Tab.delete(tab);

                return true;
            }

            protected void notifyTabClosed(Boolean closed) {
                callback.onTabClosed(closed);
            }


        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Deletes every preview file, then every Tab row, and reports true through onTabsCleared.
     */
    @Override
    public void clearTabs(final TabsCallback callback, final Context ctx) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void...voids) {
                return process(voids);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifyTabsCleared(result);
            }

            protected Boolean process(Void... voids) {

                ArrayList<Tab> tabs = (ArrayList<Tab>) Select.from(Tab.class).orderBy("m_Tab_Id DESC").list();
                // Files go first, because their paths are read from the rows that deleteAll
                // removes next.
                for(Tab tab : tabs){
                    deleteFile(tab.getPreviewImagePath());
                }
                // Removes all Tab rows in one call, so later ids start again from 0.
                Tab.deleteAll(Tab.class);

                return true;
            }

            protected void notifyTabsCleared(Boolean result) {
                callback.onTabsCleared(result);
            }


        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the caller's thread, unlike the other writes, and never calls the callback.
     */
    @Override
    public void selectTab(TabsCallback callback, int tabId) {
        selectTabById(tabId);
    }
    /**
     * Clears every current flag, then sets it on the row with this id. An id with no row leaves no
     * tab current.
     */
    private void selectTabById(int tabId) {
        Tab.executeQuery("UPDATE Tab SET m_Current=0");
        ArrayList<Tab> tabToBeModified = (ArrayList<Tab>) Select.from(Tab.class).where(Condition.prop("m_Tab_Id").eq(tabId)).list();
        if (tabToBeModified != null && tabToBeModified.size() > 0) {
            Tab tab = tabToBeModified.get(0);
            tab.setCurrent(true);
            tab.save();
        }
    }

    /**
     * Returns the first row flagged current, or null when none is; runs on the caller's thread.
     */
    @Override
    public Tab getCurrentTab() {
        ArrayList<Tab> tabs = (ArrayList<Tab>) Select.from(Tab.class).where(Condition.prop("m_Current").eq("1")).list();
        if (tabs != null && tabs.size() > 0) {
            return tabs.get(0);
        }
        return null;
    }

    /**
     * Same query as getCurrentTab but on a background thread; onCurrentTabLoaded receives null
     * when no tab is current.
     */
    @Override
    public void loadCurrentTab(final TabsCallback callback) {
        AsyncTask<Void, Void, Tab> task = new AsyncTask<Void, Void, Tab>() {
            @Override
            protected Tab doInBackground(Void...voids) {
                return process(voids);
            }

            @Override
            protected void onPostExecute(Tab result) {
                notifyCurrentTabLoaded(result);
            }

            protected Tab process(Void... voids) {
                ArrayList<Tab> tabs = (ArrayList<Tab>) Select.from(Tab.class).where(Condition.prop("m_Current").eq("1")).list();

                if (tabs != null && tabs.size() > 0) {
                    return tabs.get(0);
                }

                return null;
            }

            protected void notifyCurrentTabLoaded(Tab tab) {
                callback.onCurrentTabLoaded(tab);
            }


        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Passes every row to onTabsLoaded in the order the query returns them, since no orderBy is
     * given.
     */
    @Override
    public void loadTabs(final TabsCallback callback) {
        AsyncTask<Void, Void, ArrayList<Tab>> task = new AsyncTask<Void, Void, ArrayList<Tab>>() {
            @Override
            protected ArrayList<Tab> doInBackground(Void...voids) {
                return process(voids);
            }

            @Override
            protected void onPostExecute(ArrayList<Tab> result) {
                notifyTabsLoaded(result);
            }

            protected ArrayList<Tab> process(Void... voids) {

                return (ArrayList<Tab>) Select.from(Tab.class).list();
            }

            protected void notifyTabsLoaded(ArrayList<Tab> tabs) {
                callback.onTabsLoaded(tabs);
            }


        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Counts by loading every row and taking the list size; a null or empty list reports 0.
     */
    @Override
    public void countTabs(final TabsCallback callback) {

        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void...voids) {
                return process(voids);
            }

            @Override
            protected void onPostExecute(Integer result) {
                notifyTabCount(result);
            }

            protected Integer process(Void... voids) {

                ArrayList<Tab> tabs = (ArrayList<Tab>) Select.from(Tab.class).orderBy("m_Tab_Id DESC").list();

                if(tabs !=null && tabs.size()>0){
                    return tabs.size();
                }

                return 0;
            }

            protected void notifyTabCount(Integer result) {
                callback.onTabCount(result);
            }


        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     *
     * Saves a bytestream to a jpg inside the app and returns the absolute path to the file
     */
    public String savePreviewImage(Context context, byte[] bytes, int tabId) {
        // The name depends only on the tab id, so tab 5 always maps to previewImage_5.jpg and a
        // new preview replaces the old one.
        String fileName = "previewImage_" + tabId + ".jpg";
        // The tab's earlier preview in the previews folder.
        File fileToBeDeleted = new File(new ContextWrapper(context).getDir("tabspreviews", Context.MODE_PRIVATE), fileName);
        // Deleting first means that with null bytes no file is left behind, while the returned
        // path still names the file.
        if (fileToBeDeleted.exists()) {
            fileToBeDeleted.delete();
        }
        // getDir creates the folder when it does not exist yet.
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("tabspreviews", Context.MODE_PRIVATE);

        // this creates an image file instead of a folder.
        File previewImageFile = new File(directory, fileName);

        // With null bytes nothing is written. A write failure is printed and swallowed, and the
        // path is returned either way.
        if(bytes !=null) {
            // try-with-resources closes the stream even when the write throws.
            try (FileOutputStream fos = new FileOutputStream(previewImageFile)) {
                fos.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

       // The absolute path is returned whether or not the file now exists; callers store it on the
       // Tab row.
       return previewImageFile.getAbsolutePath();
    }

    /**
     * Deletes a file given a file path and returns whether the action was successful or not
     */
    public Boolean deleteFile(String path){
        boolean deleted = false;
        // False for a null path, for a file that File.delete could not remove, and when deletion
        // throws.
        if(path !=null) {
            try {
                File file = new File(path);
                deleted = file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deleted;
    }

}
