// Stand-in for the SmartTable library (com.bin.david.form), which no package registry serves.
// Written from its callers in this app only.
package com.bin.david.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field as a table column: columns are ordered by id and titled with name. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SmartColumn {
    int id();

    String name();
}
