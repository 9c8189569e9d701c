/*
 * Shows one image full screen, taken from the imageFile extra that createIntent puts in. Callers
 * open it through start, which on Lollipop and later uses a shared element transition from the
 * tapped view. Tapping the image closes it, reversing that transition where supported. Glide loads
 * remote items by URL and local ones by file, without disk caching.
 */
package com.solsalio.lychee.imageviewer.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solsalio.lychee.gallery.model.HttpFile;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.privatedownloader.R;

public class ImageViewerDetailActivity extends AppCompatActivity {

    private ImageView expandedImage;

    /**
     * TargetApi only silences lint; the runtime SDK check below keeps the transition calls on
     * Lollipop and later. The transition view's own transition name is used as the shared element
     * name.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void start(Activity callingActivity, Media imageFile, View transitionView) {
        Intent i = createIntent(callingActivity, imageFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat animation = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    callingActivity, transitionView, transitionView.getTransitionName());
            ActivityCompat.startActivity(callingActivity, i, animation.toBundle());
        } else {
            callingActivity.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image_viewer_detail);

        bindViews();
        setupCloseOnClick();
        loadImage();
    }

    private static Intent createIntent(Activity callingActivity, Media imageFile) {
        Intent i = new Intent(callingActivity, ImageViewerDetailActivity.class);
        // Same key that getMedia reads back.
        i.putExtra("imageFile", imageFile);
        return i;
    }

    private void setupCloseOnClick() {
        expandedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later the shared element transition is played in reverse
                    // before closing.
                    finishAfterTransition();
                } else {
                    finish();
                }
            }
        });
    }

    private void loadImage() {
        // getMedia parses the extra again on each call, so the check and the load read it
        // separately.
        if (getMedia() instanceof HttpFile) {
            Glide
                    .with(getContext())
                    .load(((HttpFile) getMedia()).getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(expandedImage);
        } else {
            Glide
                    .with(getContext())
                    .load(getMedia().getFile())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(expandedImage);
        }
    }

    private void bindViews() {
        expandedImage = (ImageView) findViewById(R.id.expanded_image);
    }


    public Context getContext() {
        return this;
    }

    public Media getMedia() {
        // Returns null if the activity was started without the imageFile extra.
        return (Media) getIntent().getParcelableExtra("imageFile");
    }
}
