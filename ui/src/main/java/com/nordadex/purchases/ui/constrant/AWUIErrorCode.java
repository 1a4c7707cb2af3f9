/*
 * Pairs the string error codes 40000 to 40003 with their messages for network failure, a bad page
 * link, a missing SKU configuration and a failed product lookup.
 */
package com.nordadex.purchases.ui.constrant;

public interface AWUIErrorCode {
    String NET_FAILED = "40000";
    String PAGE_ID_ERROR = "40001";
    String SKU_CONFIGURATION_ERROR = "40002";
    String REQUEST_SKU_ERROR = "40003";
    String NET_FAILED_MSG = "Network request failed";
    String PAGE_ID_ERROR_MSG = "Page Link illegal";
    String SKU_CONFIGURATION_ERROR_MSG = "Sku not found";
    String REQUEST_SKU_ERROR_MSG = "Can't find the subscription product";
}
