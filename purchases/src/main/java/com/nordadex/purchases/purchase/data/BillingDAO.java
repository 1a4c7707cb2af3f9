/*
 * Persists the single UserOrderInfo object as a serialized file under the app's cache directory
 * and reads it back.
 */
package com.nordadex.purchases.purchase.data;

import com.nordadex.purchases.BillingLog;
import com.nordadex.purchases.utils.AndroidFileUtil;
import com.nordadex.purchases.utils.FileUtil;

public class BillingDAO {
    private static final String TAG = BillingDAO.class.getSimpleName();

    private static String getFeatureUsageInfoFilePath() {
        String dirPath = AndroidFileUtil.getAndroidCacheDir("files");
        return dirPath + "FeatureUsageInfo";
    }

    public static UserOrderInfo readUserOrderInfo() {
        BillingLog.i(TAG, "readUserOrderInfo");
        // Returns null whenever readObject gives back anything that is not a UserOrderInfo, null
        // included, so callers must handle a missing cache.
        Object object = FileUtil.readObject(getFeatureUsageInfoFilePath());
        if (object instanceof UserOrderInfo) {
            BillingLog.i(TAG, "readUserOrderInfo = true");
            return (UserOrderInfo) object;
        }
        BillingLog.e(TAG, "readUserOrderInfo = false");
        return null;

    }

    public static boolean writeOrderToCache(UserOrderInfo usageInfo) {
        // The boolean from FileUtil.writeObject is logged and returned unchanged.
        boolean ret = FileUtil.writeObject(getFeatureUsageInfoFilePath(), usageInfo);
        BillingLog.i(TAG, "writeOrderToCache = " + ret);
        return ret;
    }


}
