package com.nordadex.purchases.ui.net;

/**
 * Paths of the purchase UI endpoints, relative to the base URL used by AWUIHttpManager.
 */
public interface AWNetConstants {

    String HTTP_URL_PRO = "https://api.saas.nordadex.com";
    String HTTP_URL_PRE = "https://api-stage.saas.nordadex.com";
    String HTTP_URL_DEV = "https://api-dev.saas.nordadex.com";

    String HTTP_GET_PAGE_CONFIG = "/v1/subpage";

    /**
     * value of the "platform" header
     */
    String Platform = "android";

    enum ServerType {
        DEV,    // develop
        PRE,    // pre environment
        PRO     // product environment
    }
}
