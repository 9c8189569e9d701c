/*
 * Drives a RecyclerView of downloads in which each adapter position is either a file row, bound
 * from the DownloadFile at the same index in files, or an ad row that hosts a prebuilt View from
 * adViews. getItemViewType picks the row kind from adPositions, createHolder inflates the matching
 * layout, and bindHolder fills it: bindFileInfo sets the defaults and bindStatus then adjusts them
 * for the file's status. While binding, each file row's holder is registered in holdersById under
 * the file id. The onProgress, onError, onPending, onPaused, onCompleted and onStart methods use
 * that map to redraw only the visible row. Button clicks are forwarded to DownloadPresenter, which
 * starts, pauses, shows and deletes downloads.
 */
package com.solsalio.lychee.download.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DialogHelper;
import com.solsalio.lychee.util.FileType;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.download.presenter.DownloadPresenter;
import com.solsalio.privatedownloader.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class DownloadAdapter extends RecyclerView.Adapter {

    /**
     * Set to the holder built by the latest createHolder call, for either row kind.
     */
    private DownloadViewHolder lastHolder;
    private List<DownloadFile> files;
    private Context context;
    private DownloadPresenter callback;
    /**
     * Maps a DownloadFile id to the holder that currently shows it. bindFileInfo fills it, a
     * confirmed delete removes the entry, and the on* callbacks read it; an id that is not in the
     * map has no bound row, so its event is dropped.
     */
    private HashMap<Long, DownloadViewHolder> holdersById;


    /**
     * The cast holds because createHolder only ever builds DownloadViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DownloadViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Raw set of adapter positions drawn as ads; it stays null with the three-argument
     * constructor, so no row becomes an ad.
     */
    private TreeSet adPositions;
    /**
     * Raw map from keys of the form "position"+n to the ad View for position n; setAdViews can
     * swap it later.
     */
    private HashMap adViews;

    /**
     * The files list is stored by reference, so changes made to it through getFiles or by the
     * caller appear on the next bind.
     */
    public DownloadAdapter(Context context, List<DownloadFile> files, DownloadPresenter callback) {
        this.context = context;
        this.files = files;
        this.callback = callback;
        holdersById = new HashMap<>();
    }

    public DownloadAdapter(Context context, List<DownloadFile> files, DownloadPresenter callback, TreeSet adPositions, HashMap adViews) {
        this.context = context;
        this.files = files;
        this.callback = callback;
        holdersById = new HashMap<>();

        this.adPositions = adPositions;
        this.adViews = adViews;
    }

    /**
     * Type 0 inflates the file row and type 1 the ad container; both are wrapped in
     * DownloadViewHolder so bindHolder can reach mainLayout for ads. Any other type yields null.
     */
    public DownloadAdapter.DownloadViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                lastHolder = new DownloadViewHolder(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.download_row, parent, false));
                return lastHolder;
            case 1:
                lastHolder = new DownloadViewHolder(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_downloads_viewholder, parent, false));
                return lastHolder;
            default:
                return null;
        }
    }

    public void bindHolder(final DownloadAdapter.DownloadViewHolder holder, final int position) {
        // The holder's type is the value getItemViewType returned for this position when the
        // holder was created.
        switch (holder.getItemViewType()) {
            case 0: {
                final DownloadFile file = files.get(position);
                // The order matters: bindFileInfo hides the preview and resets the bar, and
                // bindStatus then overrides that per status, for example showing the preview for
                // COMPLETE.
                bindFileInfo(file, holder, position);
                bindStatus(file, holder);
                break;
            }
            case 1: {
                // For example, position 3 looks up "position3"; a missing key or a null view
                // leaves the container as it was.
                if(adViews != null && adViews.containsKey("position"+ position)) {
                    View adView = (View) adViews.get("position"+ position);
                    if (adView != null) {
                        // Clears the ad that a recycled holder showed before.
                        holder.mainLayout.removeAllViews();
                        // A View can have only one parent, so the ad is detached from the row that
                        // last held it before it is added here; Android's addView throws if the
                        // child already has a parent.
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        holder.mainLayout.addView(adView);
                    }
                }

                break;
            }
            default:
                // nothing
        }

    }

    private void bindFileInfo(DownloadFile file, DownloadViewHolder holder, int position) {
        // Shows bytes so far over total, both formatted by AndroidUtils.formatFileSize.
        holder.description.setText(AndroidUtils.formatFileSize(file.getmSoFar()) + "/" + AndroidUtils.formatFileSize(file.getmTotal()));
        // Resets the mode that showProgress may have turned on for this recycled holder when a
        // total of -1 arrived.
        holder.progressBar.setIndeterminate(false);
        holder.progressBar.setMax(file.getmTotal());
        holder.progressBar.setProgress(file.getmSoFar());
        holder.mediaType.setText(file.getmFileType().toUpperCase());
        // Hidden by default; only the COMPLETE branch of bindStatus shows it again.
        holder.framePreview.setVisibility(View.GONE);
        // Extensions that are neither video nor image leave the thumbnail as the layout or an
        // earlier bind set it.
        if(FileType.fromExtension(file.getmFileType()) == FileType.VIDEO) {
            holder.thumbnail.setImageResource(R.drawable.placeholder_dl_video_small);
        } else if(FileType.fromExtension(file.getmFileType()) == FileType.IMAGE) {
            holder.thumbnail.setImageResource(R.drawable.placeholder_dl_photo_small);
        }
        // Listeners are rebuilt on every bind so that they capture this row's file and position,
        // not those of the row the holder showed before.
        setClickListeners(file, holder, position);

        // keyed by file id so the download callbacks can find the holder; a recycled holder
        // leaves the file it showed before
        holdersById.values().remove(holder);
        holdersById.put(file.getId(), holder);
    }

    private void bindStatus(DownloadFile file, DownloadViewHolder holder) {
        // There is no default branch, so an unmatched status keeps what bindFileInfo set. PENDING
        // only hides the preview, and the buttons keep whatever state the holder had.
        switch(file.getmFileStatus()) {
            case DownloadFile.NOTHING:
                // not started
                holder.playButton.setVisibility(View.VISIBLE);
                holder.pauseButton.setVisibility(View.GONE);
                holder.refreshButton.setVisibility(View.GONE);
                holder.framePreview.setVisibility(View.GONE);
                break;
            case DownloadFile.START:
                // downloading
                holder.playButton.setVisibility(View.GONE);
                holder.pauseButton.setVisibility(View.VISIBLE);
                holder.refreshButton.setVisibility(View.GONE);
                // The bar has to be made visible again because COMPLETE hides it, and bindFileInfo
                // does not restore its visibility on a recycled holder.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.framePreview.setVisibility(View.GONE);
                break;
            case DownloadFile.PAUSE:
                // paused
                holder.playButton.setVisibility(View.VISIBLE);
                holder.pauseButton.setVisibility(View.GONE);
                holder.refreshButton.setVisibility(View.GONE);
                holder.progressBar.setMax(file.getmTotal());
                holder.progressBar.setProgress(file.getmSoFar());
                holder.progressBar.setVisibility(View.VISIBLE);
                // Unlike bindFileInfo's plain text, the paused text is prefixed with the
                // downloading_row string.
                holder.description.setText(context.getString(R.string.downloading_row) + " " +
                        AndroidUtils.formatFileSize(file.getmSoFar()) + "/" +
                        AndroidUtils.formatFileSize(file.getmTotal()));

                holder.framePreview.setVisibility(View.GONE);
                break;
            case DownloadFile.PENDING:
                holder.framePreview.setVisibility(View.GONE);
                break;
            case DownloadFile.RETRY:
                // failed
                holder.playButton.setVisibility(View.GONE);
                holder.pauseButton.setVisibility(View.GONE);
                holder.refreshButton.setVisibility(View.VISIBLE);
                holder.description.setText(context.getString(R.string.download_failed));
                holder.framePreview.setVisibility(View.GONE);
                break;
            case DownloadFile.COMPLETE:
                // finished, show the preview
                holder.playButton.setVisibility(View.GONE);
                holder.pauseButton.setVisibility(View.GONE);
                holder.refreshButton.setVisibility(View.GONE);

                // Fills the bar to the total before hiding it.
                holder.progressBar.setProgress(file.getmTotal());
                holder.progressBar.setVisibility(View.GONE);
                holder.framePreview.setVisibility(View.VISIBLE);
                if(FileType.fromExtension(file.getmFileType()) == FileType.VIDEO) {
                    holder.thumbnail.setImageResource(R.drawable.placeholder_dl_video_small);
                    holder.iconPreview.setImageResource(R.drawable.ic_play_downloads_square);
                } else if(FileType.fromExtension(file.getmFileType()) == FileType.IMAGE) {
                    holder.thumbnail.setImageResource(R.drawable.placeholder_dl_photo_small);
                    holder.iconPreview.setImageResource(R.drawable.ic_view_downloads_square);
                }

                // Shows the size of the file on disk at mFilePath rather than mTotal; File.length
                // gives 0 when the file does not exist.
                holder.description.setText(AndroidUtils.formatFileSize((new File(file.getmFilePath())).length()));

                // Glide loads the downloaded file itself, center-cropped, and first shows a copy
                // at 40% of the size as a thumbnail.
                Glide.with(context).load(new File(file.getmFilePath())).centerCrop().thumbnail(0.40f).into(holder.previewImage);

                break;
        }
    }


    /**
     * Every listener closes over the file object as it was at bind time, except the row click,
     * which reloads the record by id from storage so the presenter gets the stored copy.
     */
    private void setClickListeners(final DownloadFile file, final DownloadViewHolder holder, final int position) {
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadFile storedFile = DownloadFile.findById(DownloadFile.class, file.getId());
                callback.showDownload(storedFile);
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is updated before startDownload, the same pair of calls the refresh
                // button uses.
                callback.updateDownloadStatus(file, DownloadFile.START);
                callback.startDownload(context, file);
            }
        });

        holder.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing records the status and then passes mDownloadId, the downloader's task id
                // rather than the record id, to removeDownload.
                callback.updateDownloadStatus(file, DownloadFile.PAUSE);
                callback.removeDownload(file.getmDownloadId());
            }
        });



        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status read at click time becomes oldStatus so that onNegative can restore
                // it. removeDownload runs right after the dialog is shown, without waiting for the
                // answer.
                showCancelDialog(file, position, file.getmFileStatus());
                callback.removeDownload(file.getmDownloadId());
            }
        });

        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.updateDownloadStatus(file, DownloadFile.START);
                callback.startDownload(context, file);
                // The buttons are switched at once instead of waiting for the onStart or
                // onProgress callbacks.
                holder.playButton.setVisibility(View.GONE);
                holder.pauseButton.setVisibility(View.VISIBLE);
                holder.refreshButton.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        // For example, with adPositions {2, 7}, position 7 gives type 1 and position 3 gives type
        // 0.
        return adPositions != null && adPositions.contains((position))
                ? 1
                : 0;
    }

    @Override
    public int getItemCount() {
        // The count is the size of files alone, so the ad positions take up indexes inside that
        // range.
        return files.size();
    }

    /**
     * An inner class, so its methods can reach the adapter's context and callback; its show*
     * methods apply live download events straight to the views without a rebind.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLayout;
        private ImageView thumbnail;
        private TextView description;
        private TextView mediaType;
        private ImageView playButton;
        private ImageView pauseButton;
        private ImageView cancelButton;
        private ImageView refreshButton;
        private FrameLayout framePreview;
        private ImageView previewImage;
        private ImageView iconPreview;
        private ProgressBar progressBar;
        /**
         * Only showError uses this copy; the other methods use the adapter's context.
         */
        private Context context;

        /**
         * Each child view is looked up once here, so later binds and events reuse the references
         * instead of searching the view tree again.
         */
        public DownloadViewHolder(Context context, View v) {
            super(v);
            this.context = context;
            mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
            thumbnail = (ImageView) v.findViewById(R.id.item_download_list_thumbnail);
            description = (TextView) v.findViewById(R.id.item_download_list_mediaDescriptionTxtView);
            mediaType = (TextView) v.findViewById(R.id.item_download_list_mediaType);
            playButton = (ImageView) v.findViewById(R.id.item_download_list_imgViewPlay);
            pauseButton = (ImageView) v.findViewById(R.id.item_download_list_imgViewPause);
            cancelButton = (ImageView) v.findViewById(R.id.item_download_list_imgViewGoCancel);
            refreshButton = (ImageView) v.findViewById(R.id.item_download_list_imgViewRefresh);
            previewImage = (ImageView) v.findViewById(R.id.item_download_list_imgViewPreview);
            iconPreview = (ImageView) v.findViewById(R.id.item_download_list_iconPreview);
            framePreview = (FrameLayout) v.findViewById(R.id.item_download_list_framePreview);
            progressBar = (ProgressBar) v.findViewById(R.id.item_download_list_progressBar);
        }

        public void showProgress(int soFarBytes, int totalBytes) {
            // Once the preview is visible the row counts as finished, so late progress events
            // cannot bring back the pause button or the byte text.
            if(framePreview.getVisibility() == View.GONE) {
                // A total of -1 is treated as an unknown size: the bar becomes indeterminate and
                // the text and buttons stay as they are.
                if (totalBytes == -1) {
                    progressBar.setIndeterminate(true);
                } else {
                    progressBar.setMax(totalBytes);
                    progressBar.setProgress(soFarBytes);
                    description.setText(DownloadAdapter.this.context.getString(R.string.downloading_row) + " " +
                            AndroidUtils.formatFileSize(soFarBytes) + "/" +
                            AndroidUtils.formatFileSize(totalBytes));
                    // Any progress with a known total swaps play for pause.
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Draws the same state as showPaused: byte text, play shown, pause and preview hidden.
         */
        public void showPending(int soFarBytes, int totalBytes) {
            progressBar.setIndeterminate(false);
            description.setText(DownloadAdapter.this.context.getString(R.string.downloading_row) + " " +
                    AndroidUtils.formatFileSize(soFarBytes) + "/" +
                    AndroidUtils.formatFileSize(totalBytes));
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            framePreview.setVisibility(View.GONE);
        }
        public void showPaused(int soFarBytes, int totalBytes) {
            progressBar.setIndeterminate(false);
            description.setText(DownloadAdapter.this.context.getString(R.string.downloading_row) + " " +
                    AndroidUtils.formatFileSize(soFarBytes) + "/" +
                    AndroidUtils.formatFileSize(totalBytes));
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            framePreview.setVisibility(View.GONE);
        }
        /**
         * Only clears the indeterminate mode; the text and buttons change when the first progress
         * event arrives.
         */
        public void showStarted() {
            progressBar.setIndeterminate(false);
        }

        /**
         * Shows the failure text and leaves only the refresh button visible.
         */
        public void showError(Throwable throwable) {
            progressBar.setIndeterminate(false);
            description.setText(context.getString(R.string.download_failed));
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
            framePreview.setVisibility(View.GONE);
        }

        public void showCompleted(BaseDownloadTask task, long id) {
            progressBar.setIndeterminate(false);

            // The bar is set from the task's small-file byte counts before it is hidden, matching
            // bindStatus, which also fills the bar for COMPLETE.
            progressBar.setMax(task.getSmallFileTotalBytes());
            progressBar.setProgress(task.getSmallFileSoFarBytes());
            progressBar.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            framePreview.setVisibility(View.VISIBLE);

            // The presenter's menu is refreshed before the record is read back.
            callback.refreshMenu();
            // The record is reloaded by id to get its file type and path, which the task alone
            // does not provide here.
            DownloadFile file = DownloadFile.findById(DownloadFile.class, id);
            if(FileType.fromExtension(file.getmFileType()) == FileType.VIDEO) {
                thumbnail.setImageResource(R.drawable.placeholder_dl_video_small);
                iconPreview.setImageResource(R.drawable.ic_play_downloads_square);
            } else if(FileType.fromExtension(file.getmFileType()) == FileType.IMAGE) {
                thumbnail.setImageResource(R.drawable.placeholder_dl_photo_small);
                iconPreview.setImageResource(R.drawable.ic_view_downloads_square);
            }

            description.setText(AndroidUtils.formatFileSize((new File(file.getmFilePath())).length()));
            Glide.with(DownloadAdapter.this.context).load(new File(file.getmFilePath())).centerCrop().thumbnail(0.40f).into(previewImage);
        }
    }

    /**
     * Only later binds see the new map, because bindHolder reads it when binding; ad rows already
     * on screen keep their views until they are rebound.
     */
    public void setAdViews(HashMap adViews) {
        this.adViews = adViews;
    }

    private void showCancelDialog(final DownloadFile file, int position, final int oldStatus) {
        // True for started or paused downloads. It selects the dialog text and tells
        // deleteDownload whether there is a running download to remove.
        final boolean needsRemoving = file.getmFileStatus() == DownloadFile.START || file.getmFileStatus() == DownloadFile.PAUSE;

        DialogHelper.ConfirmCallback callback = new DialogHelper.ConfirmCallback() {
            @Override public void onPositive() {
                // remove it from map
                holdersById.remove(file.getId());

                // The holder entry is removed before the delete, so no further download event
                // reaches this row.
                DownloadAdapter.this.callback.deleteDownload(file, needsRemoving);
            }

            @Override public void onNegative() {
                // Restores the status from click time and restarts through startDownload, whatever
                // that status was.
                DownloadAdapter.this.callback.updateDownloadStatus(file, oldStatus);
                DownloadAdapter.this.callback.startDownload(context, file);
            }
        };

        // Downloads in progress get the OK/back cancel wording; every other status gets the
        // remove/cancel wording.
        if(needsRemoving) {
            DialogHelper.showConfirmDialog(this.context, callback, this.context.getString(R.string.OK), this.context.getString(R.string.back),
                    this.context.getString(R.string.cancel_download), this.context.getString(R.string.cancel_download_msg));
        } else {
            DialogHelper.showConfirmDialog(this.context, callback, this.context.getString(R.string.remove), this.context.getString(R.string.cancel),
                    this.context.getString(R.string.remove), this.context.getString(R.string.remove_download_msg));

        }

    }
    /**
     * This and the on* handlers below only touch a holder that is bound now; apart from
     * onCompleted, none of them update the DownloadFile objects in files.
     */
    public void onProgress(int soFarBytes, int totalBytes, long id) {
        if(holdersById.containsKey(id)) {
            holdersById.get(id).showProgress(soFarBytes, totalBytes);
        }
    }
    public void onError(long id, Throwable throwable) {
        if(this.holdersById.containsKey(id)) {
            this.holdersById.get(id).showError(throwable);
        }
    }
    public void onPending(long id, int soFarBytes, int totalBytes) {
        if(holdersById.containsKey(id)) {
            holdersById.get(id).showPending(soFarBytes, totalBytes);
        }
    }
    public void onPaused(long id, int soFarBytes, int totalBytes) {
        if(holdersById.containsKey(id)) {
            holdersById.get(id).showPaused(soFarBytes, totalBytes);
        }
    }

    public void onCompleted(BaseDownloadTask task, long id) {
        // Marks every matching entry COMPLETE so that a later rebind shows the preview rather than
        // the old status; entries that are null or have no id are skipped, and the Long id is
        // unboxed for the comparison.
        for(DownloadFile file : files) {
            if(file != null && file.getId() != null && file.getId() == id) {
                file.setmFileStatus(DownloadFile.COMPLETE);
            }
        }
        // The holder is updated only if the row is bound; otherwise the status change above takes
        // effect on the next bind.
        if(holdersById.containsKey(id)) {
            holdersById.get(id).showCompleted(task, id);
        }
    }

    public void onStart(long id) {
        if(holdersById.containsKey(id)) {
            holdersById.get(id).showStarted();
        }
    }

    /**
     * Returns the same list the adapter draws from, not a copy.
     */
    public List<DownloadFile> getFiles() {
        return files;
    }

}
