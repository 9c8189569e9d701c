// Stand-in for Toro 1.2.0's im.ene.lab.toro.ToroStrategy (not served by any registry): picks the
// holder to play among the visible ones that want to play.
package im.ene.lab.toro;

import java.util.List;

public interface ToroStrategy {

    /** The holder to play, or null to leave the current one as it is. */
    ToroVideoViewHolder findBestPlayer(List<ToroVideoViewHolder> candidates);
}
