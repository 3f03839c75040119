/*
 * Header row for the top-eight list, showing two tip lines taken from one bound string.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.view.View;
import android.widget.TextView;

import com.evbevio.qqhapp.R;

public class Top8HeadHolder extends AbstractViewHolder<String>{

    public TextView tip1;

    public TextView tip2;

    public Top8HeadHolder(View itemView) {
        super(itemView);
        tip1 = (TextView)itemView.findViewById(R.id.top_8_header_12_hour_tip);
        tip2 = (TextView)itemView.findViewById(R.id.top_8_in_12_hour_pink_show);
    }

    @Override
    public void bindViewHolder(String data) {
        // Expects text in the form first#second, so a#b puts a in tip1 and b in tip2; a string
        // without # gives one element and arrays[1] throws.
        String[] arrays = data.split("#");
        tip1.setText(arrays[0]);
        tip2.setText(arrays[1]);
    }
}
