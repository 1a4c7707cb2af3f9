package com.nordadex.purchases.ui.net;

/**
 * Paths of the purchase UI endpoints, relative to the base URL used by AWHttpManger.
 */
public interface AWNetConstants {

    String HTTP_GET_PAGE_CONFIG = "/v1/subpage";
}
