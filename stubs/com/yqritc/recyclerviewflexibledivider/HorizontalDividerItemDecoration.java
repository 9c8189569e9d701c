// Stand-in for RecyclerView-FlexibleDivider 1.4.0's HorizontalDividerItemDecoration (yqritc; not
// served by any registry): a working replacement drawing a 1px line of the given colour between
// rows, inset by the start and end margins.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a one-pixel line of the builder's colour below every row but the last, across the list's
 * padded width less both margins; this builder takes only a colour and margins, unlike the
 * library's, which also sets size, drawable, paint and visibility.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int SIZE = 1;

    private final Paint paint = new Paint();
    private final int startMargin;
    private final int endMargin;

    private HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        startMargin = builder.startMargin;
        endMargin = builder.endMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(parent, view, state) ? 0 : SIZE);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + startMargin;
        int right = parent.getWidth() - parent.getPaddingRight() - endMargin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(parent, child, state)) {
                continue;
            }
            int top = child.getBottom() + (int) child.getTranslationY();
            canvas.drawRect(left, top, right, top + SIZE, paint);
        }
    }

    private static boolean isLast(RecyclerView parent, View child, RecyclerView.State state) {
        return parent.getChildAdapterPosition(child) == state.getItemCount() - 1;
    }

    public static class Builder {
        private final Context context;
        private int color;
        private int startMargin;
        private int endMargin;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder colorResId(int colorId) {
            color = ContextCompat.getColor(context, colorId);
            return this;
        }

        public Builder marginResId(int startMarginId, int endMarginId) {
            startMargin = context.getResources().getDimensionPixelSize(startMarginId);
            endMargin = context.getResources().getDimensionPixelSize(endMarginId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
