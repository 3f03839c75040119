/*
 * Declares an empty public class with no fields or methods.
 */
package com.evbevio.qqhapp.http;

public class RequestUtils {
}
