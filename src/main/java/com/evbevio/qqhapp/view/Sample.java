/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.evbevio.qqhapp.view;

public class Sample {
}
