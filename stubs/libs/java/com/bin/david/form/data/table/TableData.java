// Stand-in for the SmartTable library (com.bin.david.form), which no package registry serves.
// Written from its callers in this app only.
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;

import java.util.Arrays;
import java.util.List;

/** The rows (t) and columns shown by {@link com.bin.david.form.core.SmartTable#setTableData(TableData)}. */
public class TableData<T> {

    private List<T> t;
    private final List<Column> columns;

    /** The table name is not kept: this stand-in draws no table title. */
    public TableData(String tableName, List<T> t, Column... columns) {
        this.t = t;
        this.columns = Arrays.asList(columns);
    }

    public List<T> getT() {
        return t;
    }

    public void setT(List<T> t) {
        this.t = t;
    }

    public List<Column> getColumns() {
        return columns;
    }
}
