/*
 * Lists four subscription periods from shortest to longest, so ordinals 0 to 3 run from DAY to
 * YEAR.
 */
package com.nordadex.purchases.ui.view.widget;

public enum AWSubscribeType {
    DAY,
    WEEKLY,
    MONTH,
    YEAR
}
