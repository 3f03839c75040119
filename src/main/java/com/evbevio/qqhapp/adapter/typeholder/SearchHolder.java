/*
 * Shows the search bar row. bindViewHolder reads the hint phrase stored under
 * search_coupon_character, or a built-in default string when nothing is stored, and sets it as the
 * text view's hint.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.YxeApplication;
import com.evbevio.qqhapp.utils.L;
import com.evbevio.qqhapp.utils.SPUtils;

public class SearchHolder extends AbstractViewHolder<String>{

    public TextView searchText;
    public ImageView searchIcon;

    public SearchHolder(View itemView) {
        super(itemView);
        searchIcon = (ImageView)itemView.findViewById(R.id.main_page_search_icon);
        searchText = (TextView) itemView.findViewById(R.id.main_page_search_text);
    }

    @Override
    public void bindViewHolder(String data) {
        final String searchHint = (String)SPUtils.get(YxeApplication.getInstance(), "search_coupon_character", "\u8f93\u5165\u5546\u54c1\u6807\u9898\u641c\u7d22");
        L.d("SearchHolder", "-------------->updateSearchCode");
        // A hint is only drawn while the view holds no text, so the phrase acts as a placeholder;
        // the bound data string is not used.
        searchText.setHint(searchHint);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

}
