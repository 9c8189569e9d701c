/*
 * Scroll container for the browser's search list. Its content always comes from the search_box
 * layout, which every constructor inflates into it, so the view is built the same way from code or
 * from XML.
 */
package com.solsalio.lychee.browser.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ScrollView;

import com.solsalio.privatedownloader.R;

/**
 * Browser Search List.
 */
public class SearchBox extends ScrollView {

    public SearchBox(Context context) {
        super(context);
        inflateLayout(context);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public SearchBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * Inflating with this as the parent attaches the layout's views directly as children of this
     * ScrollView, rather than returning them unattached.
     */
    private void inflateLayout(Context context) {
        LayoutInflater layoutInflater
                = (LayoutInflater)context
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.search_box, this);
    }
}
