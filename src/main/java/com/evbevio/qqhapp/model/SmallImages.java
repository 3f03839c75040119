package com.evbevio.qqhapp.model;

import java.io.Serializable;

/**
 * Only the unused RebateLink refers to this class; no field is read.
 */
public class SmallImages implements Serializable{
    private static final long serialVersionUID = 7428590412271736658L;
}
