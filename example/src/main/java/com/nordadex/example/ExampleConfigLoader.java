/*
 * Answers the purchases SDK's config questions with fixed values: empty attribution and ad ids,
 * English, a fixed api key and user id, and the app id that MainActivity also passes to AWUI.init.
 */
package com.nordadex.example;

import com.nordadex.purchases.net.config.BaseDefaultConfigLoader;

/**
 * The app's ids for the purchases server.
 */
public class ExampleConfigLoader extends BaseDefaultConfigLoader {

    @Override
    public String fetchAppsflyerId() {
        return "";
    }

    @Override
    public String fetchFirebaseId() {
        return "";
    }

    @Override
    public String fetchAdId() {
        return "";
    }

    @Override
    public String fetchAppLanguage() {
        return "en";
    }

    @Override
    public String fetchApiKey() {
        return "demo-api-key";
    }

    @Override
    public String fetchAppID() {
        return MainActivity.APP_ID;
    }

    @Override
    public String fetchAppUserId() {
        return "demo-user";
    }
}
