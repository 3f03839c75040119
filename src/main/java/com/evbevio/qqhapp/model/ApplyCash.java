/*
 * Declares an empty serializable model class with no fields.
 */
package com.evbevio.qqhapp.model;

import java.io.Serializable;

public class ApplyCash implements Serializable {
}
