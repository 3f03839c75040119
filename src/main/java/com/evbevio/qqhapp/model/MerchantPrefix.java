package com.evbevio.qqhapp.model;

import java.io.Serializable;

/**
 * The answer of port/getprefix is kept but never read, so no field is declared.
 */
public class MerchantPrefix implements Serializable{
    private static final long serialVersionUID = -4180250634523987122L;
}
