/*
 * Declares a public class with no fields or methods, so instances carry no state.
 */
package com.nordadex.purchases.ui.utils;

public class AWGlideProxy {
}
