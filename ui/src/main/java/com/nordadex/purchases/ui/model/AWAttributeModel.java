/*
 * Serializable holder for a component's extra attributes: media sources, link, animation code, SKU
 * id, availability flag and compare price.
 */
package com.nordadex.purchases.ui.model;

import java.io.Serializable;

public class AWAttributeModel implements Serializable {
    public String src; // 图片地址
    public String herf; // 点击跳转H5链接
    public String video; // mp4链接
    public int animation; // 动画效果
    public String skuId; // Sku id
    public boolean available;
    public String comparePrice;
}
