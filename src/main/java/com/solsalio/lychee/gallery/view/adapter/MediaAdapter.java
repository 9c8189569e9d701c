/*
 * Shows the presenter's mixed item list in a grid: Folder entries become full-width section
 * headers with a checkbox, and Media entries become square thumbnail cells. The adapter keeps no
 * copy of the items; every count, type and bind reads callbacks.getItems(), so the presenter's
 * list and the adapter must be notified together. Selection is kept in step in two places, the
 * flagged field on each Media and the selectedMedia list. A long press puts the presenter into
 * selecting mode, after which checkbox and edit-frame taps add or remove items and report the
 * count through showMessage.
 */
package com.solsalio.lychee.gallery.view.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solsalio.lychee.gallery.model.Folder;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.gallery.model.Video;
import com.solsalio.lychee.gallery.presenter.GalleryPresenter;
import com.solsalio.lychee.gallery.view.CustomViews.SquareRelativeLayout;
import com.solsalio.privatedownloader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for displaying media items (images/videos) and section headers.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private GalleryPresenter callbacks;
  private Context context;
  /**
   * Media chosen in selection mode, in the order chosen; every add path either checks contains
   * first or clears the list beforehand, so an item appears at most once.
   */
  private List<Media> selectedMedia;

  public MediaAdapter(Context context, GalleryPresenter callbacks, RecyclerView recyclerView) {
    this.context = context;
    this.callbacks = callbacks;
    selectedMedia = new ArrayList<>();
    // The RecyclerView must already have a GridLayoutManager attached; the cast and the span
    // lookup installed below rely on it.
    final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
    // Section headers (type 0) take the span count returned by getSpanCount(), and media rows take one cell
    // each.
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // With a span count of 3, a header fills all 3 columns of its line while media thumbnails
        // sit three to a line.
        return (getItemViewType(position) == 0 ? layoutManager.getSpanCount() : 1);
      }
    });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder = null;

    // View type 1 comes from getItemViewType for Media entries; every other type gets the section
    // header layout.
    if (viewType == 1) {
      View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.files_row, parent, false);
      viewHolder = new MediaViewHolder(v1);
    } else {
      View v1 = LayoutInflater.from(context).inflate(R.layout.files_section, parent, false);
      viewHolder = new SectionViewHolder(v1);
    }

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof MediaViewHolder) {
      final MediaViewHolder mediaHolder = (MediaViewHolder) holder;
      // Positions index straight into the presenter's list, which mixes Folder and Media; this
      // holder is only created for view type 1, so the entry here is cast as Media.
      final Media media = (Media) callbacks.getItems().get(position);

      // A long press enters selection mode through startSelecting and flags this item. Every row
      // must rebind so that all edit frames show, hence the full refresh.
      mediaHolder.frame.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          callbacks.startSelecting();
          media.setFlagged(true);
          if (!selectedMedia.contains(media)) {
            selectedMedia.add(media);
          }
          MediaAdapter.this.notifyDataSetChanged();

          return true;
        }
      });

      mediaHolder.frame.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {

          // While selecting, frame taps are ignored; items are toggled through the edit frame and
          // checkbox instead.
          if (!callbacks.isSelecting()) {
            if (media instanceof Video) {
              callbacks.openVideo(media);
            } else {
              callbacks.openImage(media);
            }
          }
        }
      });

      // The duration label is hidden for every item, videos included.
      mediaHolder.duration.setVisibility(View.GONE);
      mediaHolder.playIcon.setVisibility(media instanceof Video ? View.VISIBLE : View.GONE);
      // Every thumbnail, image or video, loads from the media file with the video placeholder
      // shown until it is ready.
      Glide.with(context)
          .load(media.getFile())
          .placeholder(context.getResources().getDrawable(R.drawable.placeholder_file_video))
          .into(mediaHolder.thumbnail);

      // The recycled holder's listener is detached first, so restoring the state fires no listener.
      mediaHolder.selectBox.setOnCheckedChangeListener(null);
      // Both branches send the same count text; on KitKat and newer each bound media row repeats
      // it, so the message follows selectedMedia's size after a full refresh.
      if (callbacks.isSelecting()) {
        // show edit frame
        mediaHolder.editFrame.setVisibility(View.VISIBLE);
        if (media.isFlagged()) {
          mediaHolder.selectBox.setChecked(true);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            callbacks.showMessage(selectedMedia.size() + " " + context.getString(R.string.selected));
        } else {
          mediaHolder.selectBox.setChecked(false);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            callbacks.showMessage(selectedMedia.size() + " " + context.getString(R.string.selected));
        }
      } else {
        // hide edit frame
        mediaHolder.editFrame.setVisibility(View.GONE);
      }

      // The contains check keeps the list free of duplicates.
      mediaHolder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // The box's checked state decides the branch; removing an item that is not in the list
          // has no effect.
          if (mediaHolder.selectBox.isChecked()) {
            if (!selectedMedia.contains(media)) {
              selectedMedia.add(media);
            }
            media.setFlagged(true);
          } else {
            selectedMedia.remove(media);
            media.setFlagged(false);
          }
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            callbacks.showMessage(selectedMedia.size() + " " + context.getString(R.string.selected));
          // The presenter is notified after each toggle, once the list and the flag agree.
          callbacks.notifyDataChanged();
        }
      });

      // Tapping the edit frame flips the checkbox, which runs the listener above, so list, flag
      // and message all update through one path.
      mediaHolder.editFrame.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (mediaHolder.selectBox.isChecked()) {
            mediaHolder.selectBox.setChecked(false);
          } else {
            mediaHolder.selectBox.setChecked(true);
          }
        }
      });

    } else if (holder instanceof SectionViewHolder) {
      final SectionViewHolder sectionHolder = (SectionViewHolder) holder;
      // Section positions hold Folder entries; tapping the header title passes that folder to
      // onGroupChanged.
      final Folder folder = (Folder) callbacks.getItems().get(position);
      sectionHolder.title.setText(folder.getName());
      sectionHolder.title.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          callbacks.onGroupChanged(folder);
        }
      });
      // The recycled holder's old listener is detached before the stored state is set, so it does
      // not report this folder's state for the previous folder.
      sectionHolder.checkBox.setOnCheckedChangeListener(null);
      sectionHolder.checkBox.setChecked(folder.checked);
      sectionHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          callbacks.setGroupChecked(folder, isChecked);
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    // The count includes section headers, since they are entries of the same list.
    return callbacks.getItems().size();
  }

  // 1 for media rows, 0 for section headers
  @Override
  public int getItemViewType(int position) {
    // Positions past the end of the list fall back to type 1 instead of throwing.
    int viewType = 1;
    try {
      viewType = (callbacks.getItems().get(position) instanceof Media) ? 1 : 0;
    } catch (IndexOutOfBoundsException ignored) {

    }

    return viewType;
  }

  /**
   * Only Media entries are unflagged and Folders are skipped. No refresh is made here, so bound
   * rows keep their old check state until the adapter is notified.
   */
  public void clearSelection() {
    for (Object object : callbacks.getItems()) {
      if (object instanceof Folder) continue;
      ((Media) object).setFlagged(false);
    }

    selectedMedia.clear();
  }

  /**
   * @return list of currently flagged media
   */
  public List<Media> getSelectedMedia() {
    // The live list is returned, so changes made by the caller change this adapter's selection.
    return selectedMedia;
  }

  public void selectAll() {
    // Clearing first means items that were already selected are not added a second time.
    clearSelection();
    for (Object object : callbacks.getItems()) {
      if (object instanceof Folder) continue;
      ((Media) object).setFlagged(true);
      selectedMedia.add((Media) object);
    }
  }

  /**
   * @return media items of the current item list, without sections
   */
  public List<Media> getMediaItems() {
    // A new list is built on each call; it shares the Media objects but not the presenter's list.
    List<Media> medias = new ArrayList<>();
    for (Object object : callbacks.getItems()) {
      if (object instanceof Folder) continue;
      medias.add((Media) object);
    }
    return medias;
  }

  /**
   * Header row: the folder name and a checkbox bound to the folder's checked field.
   */
  public class SectionViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    CheckBox checkBox;

    public SectionViewHolder(View itemView) {
      super(itemView);
      title = (TextView) itemView.findViewById(R.id.section_text);
      checkBox = (CheckBox) itemView.findViewById(R.id.toggle_button_section);
    }
  }

  /**
   * Cell views for one media item; frame is the square container that receives taps and long
   * presses.
   */
  public class MediaViewHolder extends RecyclerView.ViewHolder {
    public SquareRelativeLayout frame;
    public ImageView thumbnail, playIcon;
    public FrameLayout editFrame;
    public CheckBox selectBox;
    public TextView duration;

    public MediaViewHolder(View itemView) {
      super(itemView);
      frame = (SquareRelativeLayout) itemView.findViewById(R.id.files_row_framelayout);
      thumbnail = (ImageView) itemView.findViewById(R.id.fileImg);
      playIcon = (ImageView) itemView.findViewById(R.id.videoFilePlayImg);
      duration = (TextView) itemView.findViewById(R.id.files_row_video_duration_txtview);
      editFrame = (FrameLayout) itemView.findViewById(R.id.files_row_edit_framelayout);
      selectBox = (CheckBox) itemView.findViewById(R.id.chkSelected);
    }
  }
}
