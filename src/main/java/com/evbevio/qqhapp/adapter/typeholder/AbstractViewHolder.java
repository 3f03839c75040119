/*
 * Base for list row holders: subclasses find their views once in the constructor, then
 * bindViewHolder fills them from one model.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbstractViewHolder<T> extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindViewHolder(T model);
}
