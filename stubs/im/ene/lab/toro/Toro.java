// Stand-in for Toro 1.2.0's im.ene.lab.toro.Toro (not served by any registry): a working
// replacement. A registered RecyclerView plays the video of the holder its strategy picks among
// the visible holders that want to play, re-picked when scrolling stops and when a video is
// prepared; the holder it replaces is paused. rest(true) pauses every list, rest(false) wakes them.
package im.ene.lab.toro;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class Toro {

    private static ToroStrategy strategy = Strategies.MOST_VISIBLE_TOP_DOWN_KEEP_LAST;
    private static final Map<RecyclerView, ToroVideoViewHolder> players = new WeakHashMap<>();
    private static final Map<RecyclerView, RecyclerView.OnScrollListener> listeners = new WeakHashMap<>();
    private static boolean resting;

    private Toro() {
    }

    /** Nothing to set up: the players are found through the registered RecyclerViews. */
    public static void init(Application application) {
    }

    public static void setStrategy(ToroStrategy toroStrategy) {
        strategy = toroStrategy;
    }

    public static void register(final RecyclerView view) {
        if (listeners.containsKey(view)) {
            return;
        }
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    dispatch(recyclerView, false);
                }
            }
        };
        listeners.put(view, listener);
        view.addOnScrollListener(listener);
        view.post(new Runnable() {
            @Override
            public void run() {
                dispatch(view, false);
            }
        });
    }

    public static void unregister(RecyclerView view) {
        RecyclerView.OnScrollListener listener = listeners.remove(view);
        if (listener != null) {
            view.removeOnScrollListener(listener);
        }
        ToroVideoViewHolder player = players.remove(view);
        if (player != null) {
            player.pausePlayback();
        }
    }

    public static void rest(boolean willRest) {
        resting = willRest;
        if (willRest) {
            for (ToroVideoViewHolder player : players.values()) {
                player.pausePlayback();
            }
        } else {
            for (RecyclerView view : new ArrayList<>(listeners.keySet())) {
                dispatch(view, true);
            }
        }
    }

    /** Called when a holder's video is prepared, so that the list it is in picks again. */
    static void onVideoPrepared(ToroVideoViewHolder holder) {
        if (holder.itemView.getParent() instanceof RecyclerView) {
            dispatch((RecyclerView) holder.itemView.getParent(), false);
        }
    }

    /** Plays the strategy's pick; with restart, the pick plays again even if it is the current one. */
    private static void dispatch(RecyclerView view, boolean restart) {
        if (resting || !listeners.containsKey(view)) {
            return;
        }
        List<ToroVideoViewHolder> candidates = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
            if (holder instanceof ToroVideoViewHolder) {
                ToroVideoViewHolder player = (ToroVideoViewHolder) holder;
                if (player.mVideoView != null && player.visibleAreaOffset() > 0 && player.wantsToPlay()) {
                    candidates.add(player);
                }
            }
        }
        ToroVideoViewHolder best = strategy.findBestPlayer(candidates);
        ToroVideoViewHolder current = players.get(view);
        if (best == null || (best == current && (!restart || best.mVideoView.isPlaying()))) {
            return;
        }
        if (current != null && current != best && current.itemView.getParent() == view) {
            current.pausePlayback();
        }
        players.put(view, best);
        best.startPlayback();
    }

    public static final class Strategies {

        /** The most visible holder, the upper one on a tie; with none visible, the last keeps on. */
        public static final ToroStrategy MOST_VISIBLE_TOP_DOWN_KEEP_LAST = new ToroStrategy() {
            @Override
            public ToroVideoViewHolder findBestPlayer(List<ToroVideoViewHolder> candidates) {
                ToroVideoViewHolder best = null;
                float bestOffset = 0f;
                for (ToroVideoViewHolder candidate : candidates) {
                    float offset = candidate.visibleAreaOffset();
                    if (best == null || offset > bestOffset
                            || (offset == bestOffset && candidate.itemView.getTop() < best.itemView.getTop())) {
                        best = candidate;
                        bestOffset = offset;
                    }
                }
                return best;
            }
        };

        private Strategies() {
        }
    }
}
