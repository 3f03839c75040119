// Stand-in for the SmartTable library (com.bin.david.form), which no package registry serves.
// Written from its callers in this app only.
package com.bin.david.form.data;

/** The cell handed to an IDrawFormat; value is the cell text ("" for a null value). */
public class CellInfo<T> {
    public String value;
}
