/*
 * Holds the load-more footer row's progress bar, text and layout. bindViewHolder leaves them
 * untouched, and the fields are public so the footer's state can be set on them directly.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbevio.qqhapp.R;

public class FooterViewHolder extends AbstractViewHolder<String> {

    public ProgressBar pbLoad;
    public TextView loadText;
    public LinearLayout loadLayout;
    public FooterViewHolder(View itemView) {
        super(itemView);
        pbLoad = (ProgressBar) itemView.findViewById(R.id.pb_load);
        loadText = (TextView) itemView.findViewById(R.id.tv_load_text);
        loadLayout = (LinearLayout) itemView.findViewById(R.id.load_more_layout);
    }

    @Override
    public void bindViewHolder(String model) {

    }
}
