/*
 * Shows a subscription paywall built from the AWPageModel passed as the "pageModel" extra.
 * onCreate inflates the layout and attaches observers to the view model's three results, then
 * fills in the background, title, scrolling list, one button per offering, the action button and
 * the terms row. Each piece is looked up by component name among the page's components, and a
 * missing one leaves its view as the layout has it; only missing offerings raise an error toast.
 * The offering buttons share one selection: select() marks a button and copies its product id and
 * product into the view model. Purchase and restore results close the screen on success or show
 * the code in a toast, and onDestroy removes the observers.
 */
package com.nordadex.purchases.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.nordadex.purchases.Market;
import com.nordadex.purchases.ui.R;
import com.nordadex.purchases.ui.constrant.AWUIConstant;
import com.nordadex.purchases.ui.constrant.AWUIErrorCode;
import com.nordadex.purchases.ui.databinding.ActivitySubscribeBinding;
import com.nordadex.purchases.ui.databinding.ActivitySubscribeBindingImpl;
import com.nordadex.purchases.ui.model.AWBaseComponentModel;
import com.nordadex.purchases.ui.model.AWPageModel;
import com.nordadex.purchases.ui.model.AWScrollingItemModel;
import com.nordadex.purchases.ui.model.AWSubscribeBtnModel;
import com.nordadex.purchases.ui.utils.AWDeviceUtils;
import com.nordadex.purchases.ui.utils.AWUICommonUtil;
import com.nordadex.purchases.ui.view.widget.AWScrollingViewManager;
import com.nordadex.purchases.ui.view.widget.AWSubscribeBtn;
import com.nordadex.purchases.ui.view.widget.AWSubscribeType;
import com.nordadex.purchases.ui.viewModel.AWSubscribeViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscribe screen of template 1, filled from the AWPageModel under the extra "pageModel" by
 * the component names in AWUIConstant.
 */
public class AWSubscribeActivity extends Activity {

    private ActivitySubscribeBinding mBinding;
    private AWSubscribeViewModel mViewModel;
    private AWScrollingViewManager mScrollingViewManager;
    /**
     * Buttons in offering order; index 0 is the default, and select() walks this list so that
     * exactly one button is selected.
     */
    private final List<AWSubscribeBtn> mSubscribeBtns = new ArrayList<>();
    /**
     * Top-level components of the page; find() gives null for every name while this is null.
     */
    private ArrayList<AWBaseComponentModel> mComponents;

    /**
     * Kept as fields so onDestroy can remove the very instances added with observeForever; a fresh
     * method reference there would be a different object and would leave these observers attached.
     */
    private final Observer<String> mRequestSkuObserver = this::onRequestSkuResult;
    private final Observer<Integer> mPurchaseObserver = this::onPurchaseResult;
    private final Observer<Integer> mRestoreObserver = this::onRestoreResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves pageModel null, and the next line then throws
        // NullPointerException.
        AWPageModel pageModel = (AWPageModel) getIntent().getSerializableExtra("pageModel");
        mComponents = pageModel.components;
        mBinding = new ActivitySubscribeBindingImpl(null, getLayoutInflater().inflate(R.layout.activity_subscribe, null));
        setContentView(mBinding.getRoot());

        mViewModel = new AWSubscribeViewModel(getApplication());
        // observeForever ignores the activity's lifecycle, so results arriving while it is stopped
        // still reach these callbacks; that is why onDestroy must remove all three.
        mViewModel.requestSkuResult.observeForever(mRequestSkuObserver);
        mViewModel.purchaseResult.observeForever(mPurchaseObserver);
        mViewModel.restoreResult.observeForever(mRestoreObserver);

        if (pageModel.style != null && AWUICommonUtil.isNotEmpty(pageModel.style.backgroundColor)) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such
            // as "12ab34" without its "#", which would abort onCreate.
            mBinding.rootLayout.setBackgroundColor(Color.parseColor(pageModel.style.backgroundColor));
        }
        if (pageModel.attr != null && AWUICommonUtil.isNotEmpty(pageModel.attr.src)) {
            Glide.with(this).load(pageModel.attr.src).into(mBinding.bgIv);
        }
        // These run after mViewModel exists because setSkuOfferings calls select() and
        // requestProduct on it.
        setTitle();
        setScrolling();
        setSkuOfferings();
        setActionButton();
        setTerms();
        mBinding.closeIB.setOnClickListener(v -> finish());
        mBinding.submitBtn.setOnClickListener(v -> mViewModel.purchase(this));
    }

    private void setTitle() {
        setText(AWUIConstant.PAGE1_MAINTITLE, mBinding.mainTitleTv);
        setText(AWUIConstant.PAGE1_TITLEMESSAGE, mBinding.subTitleTv);
        AWBaseComponentModel banner = find(AWUIConstant.PAGE1_TOPBANNER);
        if (banner != null && banner.attr != null && AWUICommonUtil.isNotEmpty(banner.attr.src)) {
            Glide.with(this).load(banner.attr.src).into(mBinding.topBannerIV);
        }
    }

    private void setScrolling() {
        AWBaseComponentModel scrolling = find(AWUIConstant.PAGE1_SCROLLING);
        // With no scrolling component, or one without children, the list stays empty and
        // mScrollingViewManager stays null, which onDestroy checks.
        if (scrolling == null || scrolling.components == null) {
            return;
        }
        ArrayList<AWScrollingItemModel> items = new ArrayList<>();
        for (AWBaseComponentModel component : scrolling.components) {
            AWScrollingItemModel item = new AWScrollingItemModel();
            // Missing text becomes an empty name; a missing attr gives null image and video URLs.
            item.name = component.text == null ? "" : component.text;
            item.imgUrl = component.attr == null ? null : component.attr.src;
            item.videoUrl = component.attr == null ? null : component.attr.video;
            item.componentModel = component;
            items.add(item);
        }
        mScrollingViewManager = new AWScrollingViewManager(this, mBinding.scrollingRV);
        mScrollingViewManager.setData(items, scrolling);
    }

    /**
     * One button per offering, side by side; the first is selected until the user picks another.
     */
    private void setSkuOfferings() {
        AWBaseComponentModel offerings = find(AWUIConstant.PAGE1_SKUOFFERINGS);
        // Without offerings there is nothing to buy: the configuration error is shown, no button
        // row is added, the loading bar is not shown and no product request is made.
        if (offerings == null || offerings.components == null || offerings.components.isEmpty()) {
            showError(AWUIErrorCode.SKU_CONFIGURATION_ERROR_MSG);
            return;
        }
        LinearLayout row = new LinearLayout(this);
        mBinding.subscribeLL.addView(row, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        List<String> productIds = new ArrayList<>();
        for (AWBaseComponentModel component : offerings.components) {
            AWSubscribeBtnModel model = new AWSubscribeBtnModel();
            model.type = getType(component.name);
            // A component without attr still adds a null id, keeping productIds index for index
            // with mSubscribeBtns.
            model.productId = component.attr == null ? null : component.attr.skuId;
            model.componentModel = component;
            // True only for the first button, because mSubscribeBtns is still empty at that point.
            model.isDefaultSelected = mSubscribeBtns.isEmpty();
            AWSubscribeBtn btn = new AWSubscribeBtn(this, model);
            btn.setItemHeight(AWDeviceUtils.dip2px(this, 111));
            btn.setData();
            btn.setOnClickListener(v -> select(btn));
            // Width 0 with weight 1 splits the row evenly: three offerings each get a third of it,
            // less 4 dp of margin on each side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(AWDeviceUtils.dip2px(this, 4), 0, AWDeviceUtils.dip2px(this, 4), 0);
            row.addView(btn, lp);
            mSubscribeBtns.add(btn);
            productIds.add(model.productId);
        }
        // onRequestSkuResult does not call select() again, so this activity copies the selected
        // product into the view model once more only when the user taps a button.
        select(mSubscribeBtns.get(0));
        // Stays visible until onRequestSkuResult hides it, whatever the result.
        mBinding.loadingPB.setVisibility(View.VISIBLE);
        mViewModel.requestProduct(productIds, mSubscribeBtns);
    }

    private AWSubscribeType getType(String name) {
        if (AWUIConstant.PAGE1_SKUOFFERINGS_DAY.equals(name)) {
            return AWSubscribeType.DAY;
        } else if (AWUIConstant.PAGE1_SKUOFFERINGS_WEEKLY.equals(name)) {
            return AWSubscribeType.WEEKLY;
        } else if (AWUIConstant.PAGE1_SKUOFFERINGS_MONTH.equals(name)) {
            return AWSubscribeType.MONTH;
        }
        // Any other name, null included, maps to YEAR, since each comparison calls equals on the
        // constant.
        return AWSubscribeType.YEAR;
    }

    private void select(AWSubscribeBtn selected) {
        for (AWSubscribeBtn btn : mSubscribeBtns) {
            // Compares by identity, so only the passed button ends up selected and every other one
            // is cleared.
            btn.setSelected(btn == selected);
        }
        mViewModel.defaultProductId = selected.model.productId;
        mViewModel.product = selected.model.product;
    }

    private void setActionButton() {
        AWBaseComponentModel actionButton = find(AWUIConstant.PAGE1_ACTIONBUTTON);
        if (actionButton != null && actionButton.components != null) {
            // The text is searched among the action button's own children, not among the page's
            // top-level components.
            AWBaseComponentModel text = AWUIConstant.findModel(actionButton.components, AWUIConstant.PAGE1_ACTIONBUTTONTEXT);
            if (text != null) {
                text.setDataToTextView(mBinding.submitBtn);
            }
        }
    }

    private void setTerms() {
        // The restore click handler is set even when no restore component gives the view its text.
        TextView restore = mBinding.termLayout.findViewById(R.id.restoreTV);
        setText(AWUIConstant.PAGE1_TERMSCOLUMN_RESTORE, restore);
        restore.setOnClickListener(v -> mViewModel.restore());
        setLink(AWUIConstant.PAGE1_TERMSCOLUMN_PROTOCOL, mBinding.termLayout.findViewById(R.id.protocolTV));
        setLink(AWUIConstant.PAGE1_TERMSCOLUMN_PRIVACY, mBinding.termLayout.findViewById(R.id.privacyTV));
    }

    private void setLink(String name, TextView textView) {
        AWBaseComponentModel link = setText(name, textView);
        // The link opens only when the component has a non-empty herf; otherwise the text is shown
        // with no click handler.
        if (link != null && link.attr != null && AWUICommonUtil.isNotEmpty(link.attr.herf)) {
            textView.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.attr.herf))));
        }
    }

    /**
     * Returns the model it found, or null, so setLink can reuse the same lookup.
     */
    private AWBaseComponentModel setText(String name, TextView textView) {
        AWBaseComponentModel model = find(name);
        if (model != null) {
            model.setDataToTextView(textView);
        }
        return model;
    }

    private AWBaseComponentModel find(String name) {
        return mComponents == null ? null : AWUIConstant.findModel(mComponents, name);
    }

    /**
     * Prices each button from the product found for it.
     */
    private void onRequestSkuResult(String result) {
        mBinding.loadingPB.setVisibility(View.GONE);
        // The result is a string: the success code as text prices the buttons, the no-result code
        // as text becomes the request error message, and any other text is shown as it is.
        if (!String.valueOf(AWSubscribeViewModel.REQUEST_SKU_SUCCESS).equals(result)) {
            showError(String.valueOf(AWSubscribeViewModel.REQUEST_SKU_NO_RESULT).equals(result)
                    ? AWUIErrorCode.REQUEST_SKU_ERROR_MSG : result);
            return;
        }
        for (AWSubscribeBtn btn : mSubscribeBtns) {
            // Each price component is searched among the button's own children; a button with no
            // product or no price child keeps its configured text.
            AWBaseComponentModel price = AWUIConstant.findModel(btn.model.componentModel.components, AWUIConstant.PAGE1_SKU_PRICE);
            if (btn.model.product != null && price != null) {
                // Overwrites the page model's price text, then setData redraws the button from it.
                price.text = btn.model.product.getPrice();
                btn.setData();
            }
        }
    }

    private void onPurchaseResult(Integer code) {
        // The Integer is unboxed for these comparisons, so a null code would throw; success or
        // code 7 closes the screen, and any other code is shown as a number.
        if (code == AWSubscribeViewModel.PURCHASE_SUCCESS || code == 7) {
            finish();
        } else {
            showError(String.valueOf(code));
        }
    }

    private void onRestoreResult(Integer code) {
        if (code == AWSubscribeViewModel.RESTORE_SUCCESS) {
            finish();
        } else {
            showError(String.valueOf(code));
        }
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to Market after the base handling, whatever its
        // request code.
        Market.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The view model's LiveData holds these observers, and through them this activity, until
        // they are removed here.
        mViewModel.requestSkuResult.removeObserver(mRequestSkuObserver);
        mViewModel.purchaseResult.removeObserver(mPurchaseObserver);
        mViewModel.restoreResult.removeObserver(mRestoreObserver);
        // Null when setScrolling returned early.
        if (mScrollingViewManager != null) {
            mScrollingViewManager.destroy();
        }
        super.onDestroy();
    }
}
