/*
 * Holds the name keys that pick parts out of a page template, codes for how the scrolling area
 * moves, and a search that finds a component by name in a nested component tree. The keys cover
 * the title, banner, scrolling area, SKU offerings with their period and badge names, action
 * button and terms column. findModel walks the tree depth first and returns the first match it
 * meets.
 */
package com.nordadex.purchases.ui.constrant;

import com.nordadex.purchases.ui.model.AWBaseComponentModel;

import java.util.ArrayList;

public class AWUIConstant {
    // AW static configuration
    /*******1. 模板  *******/
    public final static int PAGE1_TEMPLATE = 1;
    /**
     * Keys for the first template; findModel compares a key like these against each model's name
     * field.
     */
    public final static String PAGE1_TITLE = "title";
    public final static String PAGE1_MAINTITLE = "mainTitle";
    public final static String PAGE1_TITLEMESSAGE = "titleMessage";
    public final static String PAGE1_TOPBANNER = "topBanner";

    public final static String PAGE1_SCROLLING = "scrolling";

    /**
     * SKU offering keys: the four period names, the two badge names, the conversion hint, and the
     * price and duration parts of one offering.
     */
    public final static String PAGE1_SKUOFFERINGS = "skuOfferings";
    public final static String PAGE1_SKUOFFERINGS_DAY = "day";
    public final static String PAGE1_SKUOFFERINGS_WEEKLY = "weekly";
    public final static String PAGE1_SKUOFFERINGS_MONTH = "month";
    public final static String PAGE1_SKUOFFERINGS_YEAR = "year";
    public final static String PAGE1_SKU_POPULAR_HINT = "badge1";
    public final static String PAGE1_SKU_DISCOUNT_HINT = "badge2";
    public final static String PAGE1_SKU_CONVERSION_HINT = "conversionHint";
    public final static String PAGE1_SKU_PRICE = "price";
    public final static String PAGE1_SKU_DURATION = "duration";



    /**
     * The action button, its label, and the hint and message shown with it.
     */
    public final static String PAGE1_ACTIONBUTTON = "actionButton";
    public final static String PAGE1_ACTIONBUTTONTEXT = "actionButtonText";
    public final static String PAGE1_ACTIONBUTTON_SUBHINT = "subHint";
    public final static String PAGE1_ACTIONBUTTON_SUBMESSAGE = "subMessage";

    /**
     * The terms column and its restore, protocol and privacy entries.
     */
    public final static String PAGE1_TERMSCOLUMN = "termsColumn";
    public final static String PAGE1_TERMSCOLUMN_RESTORE = "restore";
    public final static String PAGE1_TERMSCOLUMN_PROTOCOL = "protocol";
    public final static String PAGE1_TERMSCOLUMN_PRIVACY = "privacy";

    /*******3. 滚动区域类型  *******/
    public static final int SCROLL_TYPE_AUTO = 1;
    /**
     * Scroll modes: 1 is automatic, 2 is manual, and 3 combines both.
     */
    public static final int SCROLL_TYPE_MANUAL = 2;
    public static final int SCROLL_TYPE_AUTO_AND_MANUAL = 3;

    /**
     * 在模块中查找
     */
    public static AWBaseComponentModel findModel(ArrayList<AWBaseComponentModel> modelList, String name) {
        // Pre-order, depth-first search: a node is tested before its children, and its children
        // before its next sibling. For the list [A with child B, C], a search for "C" tests A,
        // then B, finds nothing there, and returns C. modelList must not be null, and each visited
        // model needs a non-null name, because equals is called on it.
        for (AWBaseComponentModel model : modelList) {
            if (model.name.equals(name)) {
                return model;
            } else if (model.components != null && model.components.size() > 0) {
                // A null result only means the subtree had no match, so the loop goes on to the
                // next sibling.
                AWBaseComponentModel findModel = findModel(model.components, name);
                if (findModel != null) {
                    return findModel;
                }
            }
        }
        // Reached when the list is empty or no node at any depth has the name.
        return null;
    }

}
