// Stand-in for Toro 1.2.0's im.ene.lab.toro.widget.ToroVideoView (not served by any registry):
// a working replacement. It is Android's VideoView (MediaPlayer behind setVideoURI, start, pause,
// seekTo, isPlaying, getCurrentPosition and resume), inflated from layouts.
package im.ene.lab.toro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ToroVideoView extends VideoView {

    public ToroVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
