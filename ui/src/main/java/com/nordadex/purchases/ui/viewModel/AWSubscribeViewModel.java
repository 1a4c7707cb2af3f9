/*
 * Connects a subscribe screen to the shared Market singleton. requestProduct fetches products of
 * type "subs", attaches each one to the button with the same product id, and keeps the one
 * matching defaultProductId. purchase starts a purchase flow for that kept product, and restore
 * checks earlier purchases. Each operation reports through its own LiveData using postValue, so
 * the listener callbacks may run on any thread. Set defaultProductId before requestProduct
 * returns, and call purchase only after a successful query.
 */
package com.nordadex.purchases.ui.viewModel;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.nordadex.purchases.Market;
import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.product.listener.OnQueryProductListener;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.listener.InitiatePurchaseListener;
import com.nordadex.purchases.purchase.listener.OnRestorePurchaseListener;
import com.nordadex.purchases.ui.view.widget.AWSubscribeBtn;

import java.util.List;

public class AWSubscribeViewModel extends AndroidViewModel {

    /**
     * Stays null until a query returns a product whose id equals defaultProductId; while it is
     * null, purchase does nothing and posts no result.
     */
    public Product product;

    /**
     * Compared with each returned product id inside the query callback, so it only affects which
     * product is kept if it is set before that callback runs.
     */
    public String defaultProductId = "";

    public AWSubscribeViewModel(@NonNull Application application) {
        super(application);
    }

    public static final int REQUEST_SKU_SUCCESS = 0;
    /**
     * Both codes are posted as strings, for example "-20001", so observers must parse them back to
     * numbers.
     */
    public static final int REQUEST_SKU_NO_RESULT = -20001;
    /**
     * The result is a String, so it can hold either a status code or the error code
     * from onError.
     */
    public MutableLiveData<String> requestSkuResult = new MutableLiveData<>();

    public void requestProduct(List<String> productIdList, List<AWSubscribeBtn> btnList) {
        Market.getInstance().queryProductAsync("subs", productIdList, new OnQueryProductListener() {
            @Override
            public void onSuccess(List<Product> productList) {
                if (productList != null) {
                    for (Product pro : productList
                    ) {
                        for (AWSubscribeBtn btn : btnList
                        ) {
                            // Every product is checked against every button. If a product id is
                            // not returned, its button keeps any product it already had, and
                            // buttons sharing an id all receive the same product.
                            if (pro.getProductId().equals(btn.model.productId)) {
                                if(defaultProductId.equals(pro.getProductId())){
                                    product = pro;
                                }
                                btn.model.product = pro;
                            }
                        }
                    }
                    // Posted even when nothing matched, for example when the list is empty, so
                    // success does not mean product was set.
                    requestSkuResult.postValue(REQUEST_SKU_SUCCESS + "");
                } else {
                    requestSkuResult.postValue(REQUEST_SKU_NO_RESULT + "");
                }

            }

            @Override
            public void onError(int errorCode) {
                requestSkuResult.postValue(errorCode + "");
            }


        });
    }

    public static final int PURCHASE_SUCCESS = 0;
    public MutableLiveData<Integer> purchaseResult = new MutableLiveData<>();

    public void purchase(Activity activity){
        if(product != null) {
            Market.getInstance().initiatePurchaseFlow(activity, product, new InitiatePurchaseListener() {
                @Override
                public void onVerifying(boolean isVerifying) {

                }

                @Override
                public void onOwnedGoods(MTGPurchase purchase) {
                    // An already-owned product posts the literal 7 rather than PURCHASE_SUCCESS.
                    purchaseResult.postValue(7);
                }

                @Override
                public void onPurchaseSuccess(MTGPurchase purchase) {
                    purchaseResult.postValue(PURCHASE_SUCCESS);
                }

                @Override
                public void onPurchaseError(int errorCode) {
                    purchaseResult.postValue(errorCode);
                }
            });
        }
    }

    public static final int RESTORE_SUCCESS = 0;
    public static final int RESTORE_NO_SUBS = -20002;
    public MutableLiveData<Integer> restoreResult = new MutableLiveData<>();

    public void restore(){
        Market.getInstance().restorePurchaseFlow(new OnRestorePurchaseListener() {
            @Override
            public void onSuccess(List<MTGPurchase> purchaseList) {
                if(purchaseList != null && purchaseList.size() > 0){
                    for (MTGPurchase purchase: purchaseList
                         ) {
                        // The first purchase with payment type 1 posts success, and the return
                        // stops any further value from being posted.
                        if(purchase.getPaymentType() == 1){
                            restoreResult.postValue(RESTORE_SUCCESS);
                            return;
                        }
                    }
                    // Reached when purchases exist but none has payment type 1.
                    restoreResult.postValue(RESTORE_NO_SUBS);
                }else{
                    restoreResult.postValue(RESTORE_NO_SUBS);
                }
            }

            @Override
            public void onError(int errorCode) {
                restoreResult.postValue(errorCode);
            }
        });
    }

}
