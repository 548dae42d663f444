/*
 * Holds a single constant, _all, with the value 0.
 */
package com.valbeza;

public class BR {
    public static final int _all = 0;
}
