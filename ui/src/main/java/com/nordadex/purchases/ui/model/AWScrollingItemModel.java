/*
 * Plain holder for one item in the scrolling area: its name, image or video URL, and the component
 * it came from.
 */
package com.nordadex.purchases.ui.model;

public class AWScrollingItemModel {

    public String name;
    public String imgUrl;
    public String videoUrl;
    public AWBaseComponentModel componentModel;
}
