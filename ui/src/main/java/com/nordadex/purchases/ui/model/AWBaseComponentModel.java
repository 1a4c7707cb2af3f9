/*
 * Describes one component of a page: its type, name, text, style, attributes and nested child
 * components, which together form the tree that findModel searches. The methods copy the text and
 * style onto a TextView, and each style step runs only when its value is present. Bad size or
 * colour values are skipped silently.
 */
package com.nordadex.purchases.ui.model;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.nordadex.purchases.ui.utils.AWColorUtil;
import com.nordadex.purchases.ui.utils.AWUICommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AW base component model
 */
public class AWBaseComponentModel implements Serializable {
    public String type;
    public String id;
    public String name;
    public String text;
    public AWStyleModel style;
    public AWAttributeModel attr;
    public ArrayList<AWBaseComponentModel> components;
    public ArrayList<String> textList;

    /**
     * Sets the text first, then size, text colour, background, typeface and underline. The italic
     * step may set the text again with padding.
     */
    public void setDataToTextView(TextView tv) {
        setText2TV(tv);
        if (style != null) {
            if (AWUICommonUtil.isNotEmpty(style.fontSize)) {
                // Removes every non-digit, so "16 px" becomes "16" and setTextSize gets 16, which
                // TextView reads as scaled pixels.
                String regEx = "[^0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(style.fontSize);
                String fontSize = m.replaceAll("");
                if (AWUICommonUtil.isNotEmpty(fontSize)) {
                    // A digit string too long for an int fails to parse. The failure is ignored
                    // and the size is left unchanged.
                    try {
                        int intFontSize = Integer.parseInt(fontSize);
                        tv.setTextSize(intFontSize);
                    } catch (Exception e) {
                    }
                }
            }

            setTextColor2TextView(tv);

            if (AWUICommonUtil.isNotEmpty(style.backgroundColor)) {
                try {
                    // Color.parseColor throws for a format it does not recognise. The failure is
                    // ignored and the background stays as it was.
                    int bgColor = Color.parseColor(style.backgroundColor);
                    tv.setBackgroundColor(bgColor);
                } catch (Exception e) {
                }

            }

            // Bold is remembered so that a later italic style can become BOLD_ITALIC instead of
            // replacing it.
            boolean isBoldText = false;
            if (AWUICommonUtil.isNotEmpty(style.fontWeight)) {
                if ("bold".equals(style.fontWeight)) {
                    isBoldText = true;
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }
            if (AWUICommonUtil.isNotEmpty(style.fontStyle)) {
                if ("italic".equals(style.fontStyle)) {
                    if (!TextUtils.isEmpty(text)) {
                        tv.setText(" " + text + " "); //防止"italic"字体部分字母右边丢失的问题
                    }
                    if (isBoldText) {
                        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                    } else {
                        tv.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                    }

                }
            }
            if (AWUICommonUtil.isNotEmpty(style.textDecoration)) {
                if ("underline".equals(style.textDecoration)) {
                    // setFlags replaces all paint flags with the underline flag alone, which is
                    // why anti-aliasing is turned on again right after.
                    tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                }
            }
            // Must come after setFlags; otherwise the underline step would leave anti-aliasing
            // off.
            tv.getPaint().setAntiAlias(true);//抗锯齿
        }
    }

    /**
     * Applies only text and colour; size, background and typeface are not touched.
     */
    public void setTextAndTextColor2TV(TextView tv) {
        setText2TV(tv);
        setTextColor2TextView(tv);
    }

    private void setText2TV(TextView tv) {
        // Null or empty text leaves the view's current text in place.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        }
    }

    public void setTextColor2TextView(TextView tv) {
        // The colour and opacity strings are parsed together. Any parse failure leaves the current
        // text colour.
        if (style != null && AWUICommonUtil.isNotEmpty(style.color)) {
            try {
                int textColor = AWColorUtil.parseColor(style.color, style.opacity);
                tv.setTextColor(textColor);
            } catch (Exception e) {
            }

        }
    }


}
