/*
 * Declares an empty public class with no fields or methods.
 */
package com.valbeza;

public class DataBindingInfo {
}
