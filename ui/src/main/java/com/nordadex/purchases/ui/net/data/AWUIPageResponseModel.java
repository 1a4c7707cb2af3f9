/*
 * Response body for a page request, holding the page id, name and a JSON config string that
 * getPageModel turns into an AWPageModel with Gson.
 */
package com.nordadex.purchases.ui.net.data;

import com.google.gson.Gson;
import com.nordadex.purchases.common.http2.data.AWBaseResponseModel;
import com.nordadex.purchases.ui.model.AWPageModel;

import java.io.Serializable;

public class AWUIPageResponseModel extends AWBaseResponseModel implements Serializable {

    public class PageConfig{
        public String pageId;
        public String pageName;
        public String pageConfig;
    }

    private AWPageModel pageModel;
    public String pageId;
    public String pageName;
    public String pageConfig;

    /**
     * Parses again on every call with a non-empty config. Otherwise it returns the last parsed
     * model, or null.
     */
    public AWPageModel getPageModel() {
        if (pageConfig != null && !pageConfig.isEmpty()){
            pageModel = new Gson().fromJson(pageConfig, AWPageModel.class);
        }
        return pageModel;
    }
}
