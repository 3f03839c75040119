// Stand-in for the SmartTable library (com.bin.david.form), which no package registry serves.
// Written from its callers in this app only.
package com.bin.david.form.core;

/** Settings of a {@link SmartTable}. */
public class TableConfig {

    /** Columns are widened evenly until the table is at least this wide (px). */
    int minTableWidth;
    /** Space above and below the text of each cell (px). */
    int verticalPadding = 10;

    // This stand-in draws no table title and no X/Y sequence headers (every caller turns them
    // off), so the three switches below change nothing.
    public void setShowTableTitle(boolean showTableTitle) {
    }

    public void setShowXSequence(boolean showXSequence) {
    }

    public void setShowYSequence(boolean showYSequence) {
    }

    public void setMinTableWidth(int minTableWidth) {
        this.minTableWidth = minTableWidth;
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }
}
