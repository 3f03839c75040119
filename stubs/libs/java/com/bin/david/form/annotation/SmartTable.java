// Stand-in for the SmartTable library (com.bin.david.form), which no package registry serves.
// Written from its callers in this app only.
package com.bin.david.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a row class for {@link com.bin.david.form.core.SmartTable#setData(java.util.List)}. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SmartTable {
    String name();
}
