// Stand-in for the SmartTable library (com.bin.david.form), which no package registry serves.
// Written from its callers in this app only.
package com.bin.david.form.listener;

import com.bin.david.form.data.column.Column;

/** Called when a cell of the column is tapped; position is the row index into the data list. */
public interface OnColumnItemClickListener<T> {
    void onClick(Column<T> column, String value, T t, int position);
}
