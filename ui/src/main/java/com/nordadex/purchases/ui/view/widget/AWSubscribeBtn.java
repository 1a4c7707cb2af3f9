/*
 * Shows one subscription option as a card. init inflates the layout and caches its text views.
 * setData copies the price, duration, discount hint and popular hint from the model's components
 * into those views. setSelected toggles the card's selected state and dims or restores the price
 * texts. It shows the two hint labels only when the card is selected and their component text is
 * non-empty. The model must be set, through the model constructor or the public field, before
 * setData or setSelected(true) runs, since both look up components by key.
 */
package com.nordadex.purchases.ui.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.nordadex.purchases.ui.R;
import com.nordadex.purchases.ui.constrant.AWUIConstant;
import com.nordadex.purchases.ui.model.AWBaseComponentModel;
import com.nordadex.purchases.ui.model.AWStyleModel;
import com.nordadex.purchases.ui.model.AWSubscribeBtnModel;
import com.nordadex.purchases.ui.utils.AWColorUtil;
import com.nordadex.purchases.ui.utils.AWDeviceUtils;
import com.nordadex.purchases.ui.utils.AWUICommonUtil;

public class AWSubscribeBtn extends ConstraintLayout{

    public AWSubscribeBtn(@NonNull Context context) {
        this(context,(AttributeSet) null);
    }

    /**
     * Runs the whole init chain through this(context) first, so the views exist before the model
     * is stored; nothing is filled until the caller invokes setData.
     */
    public AWSubscribeBtn(@NonNull Context context,  AWSubscribeBtnModel model) {
        this(context);
        this.model = model;
    }

    public AWSubscribeBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AWSubscribeBtn(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.btn_subscribe,this,true);
        itemLL = view.findViewById(R.id.itemLL);
        trendingTV = view.findViewById(R.id.trendingTv);
        saveTV = view.findViewById(R.id.saveTv);
        priceTV = view.findViewById(R.id.priceTV);
        durationTV = view.findViewById(R.id.durationTV);
        perPriceTV = view.findViewById(R.id.perPriceTV);
        perPriceTV2 = view.findViewById(R.id.perPriceTV2);
    }

    /**
     * Shortens the card by the mark margin: a height of 200 px with a margin that comes to 22 px
     * gives itemLL 178 px. The unqualified LayoutParams here is ConstraintLayout.LayoutParams, so
     * the cast needs itemLL to carry that type.
     */
    public void setItemHeight(int height){
        LayoutParams lp = (LayoutParams)itemLL.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = height - getMarkMargin();
        itemLL.setLayoutParams(lp);
    }

    public int getMarkMargin(){
        return AWDeviceUtils.dip2px(context,11);
    }

    /**
     * Only the four price and duration labels take the color, and the hint labels keep theirs. Any
     * exception from parsing the color or opacity is swallowed, leaving the current colors
     * unchanged.
     */
    public void setTextColor(AWStyleModel styleModel){
        if(styleModel != null && AWUICommonUtil.isNotEmpty(styleModel.color)){
            try {
                int color = AWColorUtil.parseColor(styleModel.color,styleModel.opacity);
                priceTV.setTextColor(color);
                durationTV.setTextColor(color);
                perPriceTV.setTextColor(color);
                perPriceTV2.setTextColor(color);
            }catch (Exception e){

            }
        }
    }

    public void setData(){
        if(model != null && model.componentModel != null){
            AWBaseComponentModel priceModel = AWUIConstant.findModel(model.componentModel.components, AWUIConstant.PAGE1_SKU_PRICE);
            if(priceModel != null && priceModel.attr != null && AWUICommonUtil.isNotEmpty(priceModel.attr.comparePrice)){
                setTextToPrice(priceModel.attr.comparePrice);
                priceModel.setTextAndTextColor2TV(priceTV);
            }

            AWBaseComponentModel durationModel = AWUIConstant.findModel(model.componentModel.components, AWUIConstant.PAGE1_SKU_DURATION);

            if(durationModel != null && AWUICommonUtil.isNotEmpty(durationModel.text)){
                durationModel.setTextAndTextColor2TV(durationTV);
                // Replaces the text set by the previous call with " / " plus the readable
                // duration, so "P1M" becomes " / Month"; an unrecognised code gives " / ".
                durationTV.setText(" / " + getDuration(durationModel.text));
            }

            AWBaseComponentModel saveModel = AWUIConstant.findModel(model.componentModel.components, AWUIConstant.PAGE1_SKU_DISCOUNT_HINT);
            if(saveModel != null && AWUICommonUtil.isNotEmpty(saveModel.text)){
                saveModel.setTextAndTextColor2TV(saveTV);
            }

            AWBaseComponentModel trendingModel = AWUIConstant.findModel(model.componentModel.components, AWUIConstant.PAGE1_SKU_POPULAR_HINT);
            if(trendingModel != null && AWUICommonUtil.isNotEmpty(trendingModel.text)){
                trendingModel.setTextAndTextColor2TV(trendingTV);
            }
        }
    }

    /**
     * When the text contains any of the three markers, it is split on "/": "A/B" sets perPriceTV
     * to "A" and perPriceTV2 to "/B". Parts after the second are dropped, and such text with no
     * "/" sets neither label. Any other text goes whole to perPriceTV, and perPriceTV2 is left as
     * it was.
     */
    private void setTextToPrice(String text){
        if(text.contains("د.إ") || text.contains("ر.س") || text.contains("ر.ق")){
            String[] split = text.split("/");
            if(split.length >= 2){
                String price = split[0];
                String duration = split[1];

                perPriceTV.setText(price);
                perPriceTV2.setText("/" + duration);
            }
        }else{
            perPriceTV.setText(text);
        }
    }

    /**
     * P12M and P1Y both give "Year"; any code not listed, such as "P2W", gives an empty string.
     */
    private String getDuration(String duration){
        if(TextUtils.isEmpty(duration)){
            return "";
        }
        String result = "";
        switch (duration){
            case "P1W":
                result = "Week";
                break;
            case "P4W":
                result = "28 Days";
                break;
            case "P1M":
                result = "Month";
                break;
            case "P2M":
                result = "2 Months";
                break;
            case "P3M":
                result = "3 Months";
                break;
            case "P6M":
                result = "6 Months";
                break;
            case "P12M":
            case "P1Y":
                result = "Year";
                break;
        }
        return result;
    }

    /**
     * Has the same signature as View.setSelected, so it replaces it for this widget without
     * calling super; only itemLL receives the selected state. An unselected card always hides both
     * hints and shows its prices at half opacity.
     */
    public void setSelected(boolean selected){
        itemLL.setSelected(selected);
        if(selected){
            checkSaveShow();
            checkTrendShow();
            priceTV.setAlpha(1.0f);
            durationTV.setAlpha(1.0f);
            perPriceTV.setAlpha(1.0f);
            perPriceTV2.setAlpha(1.0f);
        }else{
            saveTV.setVisibility(GONE);
            trendingTV.setVisibility(GONE);
            priceTV.setAlpha(0.5f);
            durationTV.setAlpha(0.5f);
            perPriceTV.setAlpha(0.5f);
            perPriceTV2.setAlpha(0.5f);
        }
    }

    /**
     * Reads model.componentModel without a null check, so setSelected(true) requires a model whose
     * componentModel is set.
     */
    private void checkSaveShow(){
        AWBaseComponentModel saveModel = AWUIConstant.findModel(model.componentModel.components, AWUIConstant.PAGE1_SKU_DISCOUNT_HINT);
        if(saveModel != null && AWUICommonUtil.isNotEmpty(saveModel.text)){
            saveTV.setVisibility(VISIBLE);
        }else{
            saveTV.setVisibility(GONE);
        }
    }

    private void checkTrendShow(){
        AWBaseComponentModel trendingModel = AWUIConstant.findModel(model.componentModel.components, AWUIConstant.PAGE1_SKU_POPULAR_HINT);
        if(trendingModel != null && AWUICommonUtil.isNotEmpty(trendingModel.text)){
            trendingTV.setVisibility(VISIBLE);
        }else{
            trendingTV.setVisibility(GONE);
        }
    }

    private Context context ;

    private LinearLayout itemLL;

    private TextView trendingTV;
    private TextView saveTV;
    private TextView priceTV;
    private TextView durationTV;
    private TextView perPriceTV;
    private TextView perPriceTV2;

    public AWSubscribeBtnModel model;
}
