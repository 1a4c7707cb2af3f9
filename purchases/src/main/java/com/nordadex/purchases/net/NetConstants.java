/*
 * Holds the hosts of the three server environments and the two endpoint paths. The request wrapper
 * joins the relative paths to a host. ServerType chooses that host whenever no explicit server
 * host is configured.
 */
package com.nordadex.purchases.net;

public interface NetConstants {

    String HTTP_URL_PRO = "https://api.saas.nordadex.com";
    String HTTP_URL_PRE = "https://api-stage.saas.nordadex.com";
    String HTTP_URL_DEV = "https://api-dev.saas.nordadex.com";

    String HTTP_SUBMIT_ANDROID_SUB_INFO = "/subcenter/submit_android_sub_info";

    String HTTP_VERIFY_INIT_USER = "/subcenter/android_verify_init_user";

    /**
     * server host config
     */
    enum ServerType{
        DEV,    // develop
        PRE,    // pre environment
        PRO     // product environment
    }
}
