/*
 * Section header row showing a title and an action label, both read from a NavItemOption.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.view.View;
import android.widget.TextView;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.model.NavItemOption;

public class HeadViewHolder extends AbstractViewHolder<NavItemOption> {

    public TextView title;
    public TextView option;

    public HeadViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.item_title);
        option = (TextView) itemView.findViewById(R.id.item_title_more_arrow);
    }

    @Override
    public void bindViewHolder(NavItemOption navItemOption) {
        // Both texts are set on every bind, so a reused header never keeps an older section's
        // labels.
        title.setText(navItemOption.getTitle());
        option.setText(navItemOption.getActionName());
    }
}
