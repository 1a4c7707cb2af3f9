package com.nordadex.purchases.ui.model;

import java.io.Serializable;
import java.util.List;

public class AWStyleModel implements Serializable {
    /**
     * Only the digits are read, so the unit suffix has no effect.
     */
    public String fontSize;  // eg：16 px
    public String color;  // eg：#5854f4
    public String backgroundColor; // 背景色
    public List<String> colors; // 渐变背景
    /**
     * Opacity is read together with color when the text colour is parsed.
     */
    public String opacity; // 当 color #000000时候， 指定 0.5[0 - 1] 的实时透明度
    public String fontStyle; // "italic"
    public String fontWeight; // "bold"
    public String textDecoration; // "underline
}
