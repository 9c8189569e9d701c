// Stand-in for Toro 1.2.0's im.ene.lab.toro.ToroAdapter (not served by any registry): a working
// replacement. The adapter binds each row itself: bind(getItem(position)), then
// onViewHolderBound().
package im.ene.lab.toro;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ToroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected abstract Object getItem(int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder toroHolder = (ViewHolder) holder;
        toroHolder.bind(getItem(position));
        toroHolder.onViewHolderBound();
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(Object item);

        public void onViewHolderBound() {
        }
    }
}
