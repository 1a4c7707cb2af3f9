package com.nordadex.purchases.net.data;

import com.nordadex.purchases.common.http2.data.AWBaseResponseModel;

import java.util.List;

/**
 * Answer of submit_android_sub_info: the server's record of each purchase sent.
 */
public class ResponseSubInfo extends AWBaseResponseModel {

    /**
     * Left null when the server sends no data or no list.
     */
    private List<PurchaseInfo> purchaseInfoList;

    public List<PurchaseInfo> getPurchaseInfoList() {
        return purchaseInfoList;
    }
}
