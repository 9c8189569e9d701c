/*
 * Shows search suggestions from a list given at construction, together with the query typed at
 * that time. A suggestion with a non-empty URL shows its URL line, and tapping it searches that
 * URL. A suggestion without a URL shows its title with the text around each match of the query in
 * bold, and tapping it searches the title text.
 */
package com.solsalio.lychee.browser.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsalio.lychee.browser.model.SearchItem;
import com.solsalio.lychee.browser.view.callbacks.BrowserView;
import com.solsalio.privatedownloader.R;

import java.util.List;
import java.util.regex.Pattern;

public class SearchAdapter extends RecyclerView.Adapter <SearchAdapter.SearchViewHolder>{
    private List<SearchItem> items;
    private BrowserView listener;
    /**
     * Fixed at construction; matching and highlighting use this value for every row.
     */
    private String query;

    public SearchAdapter(List<SearchItem> items, BrowserView listener, String query) {
        this.items = items;
        this.listener = listener;
        this.query = query;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the row root's layout_ attributes are not applied as RecyclerView
        // layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_list_row, null);
        SearchViewHolder holder = new SearchViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, final int position) {
        final SearchItem item = items.get(position);

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The item is read again by its bound position when clicked; an empty URL means
                // the suggestion is a plain term, so its title is searched.
                SearchItem item = items.get(position);
                if(!item.getUrl().equals("")){
                    listener.search(item.getUrl());
                }else {
                    listener.search(item.getTitle());
                }
            }
        });

        // Highlighting applies only to URL-less suggestions and only when there is a query to
        // match.
        if(!query.isEmpty() && item.getUrl().equals("")) {
            // Bold the parts of the title around each occurrence of the query
            String highLight = "";
            try {
                // Title and query are compared lowercased. Pattern.quote keeps regex characters
                // in the query literal. Example: "a cat and cat" split by "cat" gives "a ",
                // " and ", "", and the loop rebuilds the title with the query between the bold
                // parts.
                String[] words = item.getTitle().toLowerCase().split(Pattern.quote(query.toLowerCase()), -1);
                for (int i = 0; i < words.length; i++) {
                    if (i < words.length - 1) {
                        // The query is inserted in its typed case while the bold parts stay
                        // lowercased. Example: title "Cat Food" with query "cat" splits into ""
                        // and " food", giving "<b></b>cat<b> food</b>", displayed as "cat food"
                        // with " food" in bold.
                        highLight += "<b>" + TextUtils.htmlEncode(words[i]) + "</b>" + TextUtils.htmlEncode(query);
                    } else {
                        highLight += "<b>" + TextUtils.htmlEncode(words[i]) + "</b>";
                    }
                }
            }catch (Exception e){
                com.crashlytics.android.Crashlytics.logException(e);
            }

            // If the split failed, the plain query is shown instead.
            if(highLight.isEmpty()) highLight = TextUtils.htmlEncode(query);
            // The title and query text are escaped before they are inserted into HTML.
            holder.titleView.setText(Html.fromHtml(highLight));
        }else
            holder.titleView.setText(item.getTitle());

        // URL suggestions show their URL on a second line; the line is hidden otherwise so
        // recycled rows never keep an old URL.
        if(!item.getUrl().equals("")) {
            holder.urlView.setVisibility(View.VISIBLE);
            holder.urlView.setText(item.getUrl());
        }else {
            holder.urlView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return (items!=null?items.size():0);
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView urlView;
        public RelativeLayout rowLayout;

        public SearchViewHolder(View view){
            super(view);

            titleView = (TextView)  view.findViewById(R.id.search_list_row_txtView_title);
            urlView = (TextView)  view.findViewById(R.id.search_list_row_txtView_url);
            rowLayout = (RelativeLayout) view.findViewById(R.id.search_list_row_rly);
        }
    }
}
