/*
 * Keeps the user's live purchase list and a separate restored set in step with a cache and with
 * observers. init runs on the BillingThread: it loads cached orders without expired subscriptions,
 * rechecks the restored set, picks the subscription that expires last and notifies. When
 * updatePurchase or removeAllExceptRestore change orders, they call dataChangedEvent, which
 * repicks that subscription, posts a copy of the list to observers on the main thread and queues a
 * cache write. addPurchase, deletePurchase and clear do none of this. Restored purchases are
 * merged into the live list but cached apart from it.
 */
package com.nordadex.purchases.purchase;

import android.text.TextUtils;

import com.nordadex.purchases.BillingLog;
import com.nordadex.purchases.BillingThread;
import com.nordadex.purchases.purchase.data.BillingDAO;
import com.nordadex.purchases.purchase.data.MTGPurchase;
import com.nordadex.purchases.purchase.data.RestorePurchase;
import com.nordadex.purchases.purchase.data.SubsPurchase;
import com.nordadex.purchases.purchase.data.UserOrderInfo;
import com.nordadex.purchases.purchase.listener.OrderObservable;
import com.nordadex.purchases.purchase.listener.OrderObserver;
import com.nordadex.purchases.utils.UIThreadUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserOrder extends OrderObservable implements IPublicUserOrderProvider, IProtectUserOrderProvider {
    private static final String TAG = UserOrder.class.getSimpleName();

    /**
     * Copy-on-write, so loops here walk a snapshot while other threads add, remove or clear.
     */
    private CopyOnWriteArrayList<MTGPurchase> mMTGPurchases = new CopyOnWriteArrayList<>();
    /**
     * Subscription with the greatest expire time among live orders, or null; rebuilt by
     * updateRecentSubsPurchase.
     */
    private SubsPurchase mRecentSubsPurchase;
    /**
     * Restored purchases with their last verify time, or null when there are none;
     * fillRestorePurchase copies its valid entries into mMTGPurchases.
     */
    private RestorePurchase mRestorePurchase;


    @Override
    public void init() {
        // Order matters: the restored set only exists once the cache is read, and the latest
        // subscription is picked after restored orders are filled in.
        BillingThread.getInstance().addSingleThreadTask(() -> {
            //从缓存读取订单
            readOrderFromCache();
            //验证Restore订单
            verifyRestorePurchase();
            //更新最近已激活订阅订单
            updateRecentSubsPurchase();
            //通知UserOrder改变
            notifyUserOrderChange();
            //如果订单改变，则更新缓存
            if (this.hasChanged()) {
                // setChanged is called by the expired-subscription checks while loading and
                // filling, so dropping an expired entry leads to this rewrite.
                writeOrderToCache();
            }
        });
    }

    @Override
    public void addObserver(OrderObserver o) {
        super.addObserver(o);
    }

    @Override
    public void deleteObserver(OrderObserver o) {
        super.deleteObserver(o);
    }

    @Override
    public boolean isExistPurchase(String productId) {
        // A null or empty id is never found; otherwise the first order with that product id
        // counts, even an expired subscription.
        if (!TextUtils.isEmpty(productId)) {
            for (MTGPurchase purchase : mMTGPurchases) {
                if (purchase != null && TextUtils.equals(purchase.getProductId(), productId)) {
                    BillingLog.d(TAG, "isExistPurchase ProductId = " + purchase.getProductId());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<MTGPurchase> getOrders() {
        return new ArrayList<>(mMTGPurchases);
    }

    @Override
    public SubsPurchase getRecentSubsPurchase() {
        return mRecentSubsPurchase;
    }

    /**
     * @param isRestore true 更新Restore订单
     *                  false 用purchases替换当前订单
     */
    @Override
    public void updatePurchase(List<MTGPurchase> purchases, boolean isRestore) {
        if (isRestore) {
            updateRestorePurchase(purchases);
        } else {
            // A null or empty list keeps the current orders and sends nothing. A non-empty list
            // replaces everything, including restored entries merged earlier, unless the new list
            // holds them too.
            if (purchases != null && purchases.size() > 0) {
                mMTGPurchases.clear();
                mMTGPurchases.addAll(purchases);

                dataChangedEvent();
            }
        }
    }

    private void updateRestorePurchase(List<MTGPurchase> purchases) {
        if (purchases != null && purchases.size() > 0) {
            if (mRestorePurchase == null) {
                mRestorePurchase = new RestorePurchase();
            }

            // Replaces the restored set and stamps the verify time with now; the valid entries are
            // then merged into the live list before observers hear of it.
            mRestorePurchase.setRestorePurchases(purchases);
            mRestorePurchase.setLastVerifyTimeStamp(System.currentTimeMillis());

            fillRestorePurchase();
            dataChangedEvent();
        } else {
            //没有Restore订单时清空并写缓存
            mRestorePurchase = null;
            // Only the cache is rewritten here: no notification goes out, and restored entries
            // already merged into the live list stay there.
            writeOrderToCache();
        }
    }

    @Override
    public void clear() {
        BillingLog.i(TAG, "clear");
        // Empties the list without notifying or writing the cache; setLogin follows it with
        // dataChangedEvent.
        if (mMTGPurchases.size() > 0) {
            mMTGPurchases.clear();
        }
    }

    @Override
    public boolean addPurchase(MTGPurchase purchase) {
        BillingLog.i(TAG, "addPurchase");
        // Duplicates are judged by equals through contains; the order is added without a
        // notification or cache write.
        if (purchase != null && !isExistPurchase(purchase)) {
            mMTGPurchases.add(purchase);
            return true;
        }
        return false;
    }

    /**
     * 按订单号删除订单
     */
    @Override
    public synchronized boolean deletePurchase(MTGPurchase purchase) {
        BillingLog.i(TAG, "deletePurchase");
        // A purchase with a null order id matches the first held order that also has none, since
        // TextUtils.equals treats two nulls as equal.
        if (purchase != null) {
            // Matches on order id only. Walks a snapshot of the copy-on-write list and removes the
            // order itself, so a clear or update on another thread moves no index.
            for (MTGPurchase heldPurchase : mMTGPurchases) {
                if (TextUtils.equals(purchase.getOrderId(), heldPurchase.getOrderId())) {
                    mMTGPurchases.remove(heldPurchase);
                    BillingLog.w(TAG, "deletePurchase = " + purchase.getProductId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param purchases 需移除的订单
     * @return true 成功删除目标项
     * false 失败
     */
    @Override
    public boolean removeAllExceptRestore(List<MTGPurchase> purchases) {
        if (isRestorePurchasesExist()) {
            // Changes the caller's list: restored purchases are taken out of it first, so they are
            // never removed from the live list.
            purchases.removeAll(mRestorePurchase.getRestorePurchases());
        }
        // 删除指定订单（除去Restore订单）
        if (purchases.size() > 0 && mMTGPurchases.removeAll(purchases)) {
            dataChangedEvent();
            return true;
        }
        return false;
    }

    @Override
    public MTGPurchase queryPurchase(String orderId, String token) {
        if (!TextUtils.isEmpty(orderId)) {
            for (MTGPurchase purchase : mMTGPurchases) {
                // Matches on order id or token; with a null token, any held order whose token is
                // also null matches.
                if (purchase != null && (TextUtils.equals(purchase.getOrderId(), orderId) || TextUtils.equals(purchase.getPurchaseToken(), token))) {
                    BillingLog.d(TAG, "queryPurchase ORDER_ID = " + purchase.getOrderId());
                    if (purchase instanceof SubsPurchase) {
                        // An expired subscription is skipped and the search goes on, so a later
                        // order matching the same id or token may be returned instead.
                        if (((SubsPurchase) purchase).isExpired()) {
                            continue;
                        }
                    }
                    return purchase;
                }
            }
        }
        return null;
    }

    @Override
    public void dataChangedEvent() {
        BillingLog.i(TAG, "dataChangedEvent");
        updateRecentSubsPurchase();
        notifyUserOrderChange();
        writeOrderToCache();
    }

    private void updateRecentSubsPurchase() {
        BillingLog.i(TAG, "updateRecentSubsPurchase");
        // Reset first so a list without subscriptions leaves null. The strict greater-than keeps
        // the first of equal expiries, so for 100, 300, 300 the second order wins.
        mRecentSubsPurchase = null;
        for (MTGPurchase purchase : mMTGPurchases) {
            if (purchase instanceof SubsPurchase) {
                if (mRecentSubsPurchase == null || ((SubsPurchase) purchase).getExpireTimeMs() > mRecentSubsPurchase.getExpireTimeMs()) {
                    mRecentSubsPurchase = (SubsPurchase) purchase;
                    BillingLog.i(TAG, "RecentSubsPurchase = " + mRecentSubsPurchase);
                }
            }
        }
    }

    //Restore订单过期时重新验证，否则清除过期订阅并补单
    private void verifyRestorePurchase() {
        if (isRestorePurchasesExist()) {
            if (mRestorePurchase.isExpired()) {
                // When the restored set itself is expired, it is handed back for verification with
                // no listener, and nothing is merged or pruned now.
                Verifier.verifyRestorePurchase(mRestorePurchase.getRestorePurchases(), null);
            } else {
                //检查是否已过期，清除订阅项
                removeExpiredRestorePurchase();
                //给用户添补之前购买项
                fillRestorePurchase();
            }
        }
    }

    private void removeExpiredRestorePurchase() {
        BillingLog.i(TAG, "removeExpiredRestorePurchase");
        Iterator<MTGPurchase> purchaseIterator = mRestorePurchase.getRestorePurchases().iterator();
        while (purchaseIterator.hasNext()) {
            MTGPurchase purchase = purchaseIterator.next();
            if ((purchase instanceof SubsPurchase) && ((SubsPurchase) purchase).isExpired()) {
                BillingLog.i(TAG, "SubsPurchase removed= " + purchase.getProductId());
                purchaseIterator.remove();
            }
        }
    }

    @Override
    public void fillRestorePurchase() {
        BillingLog.w(TAG, "fillRestorePurchase");
        // Nothing is merged while the restored set is missing, empty or expired.
        if (isRestorePurchasesExist() && !mRestorePurchase.isExpired()) {
            for (MTGPurchase purchase : mRestorePurchase.getRestorePurchases()) {
                if (purchase instanceof SubsPurchase) {
                    if (((SubsPurchase) purchase).isExpired()) {
                        // Flags the change so that init rewrites the cache; the expired entry
                        // stays in the restored set.
                        setChanged();
                        continue;
                    }
                }
                if (!isExistPurchase(purchase)) {
                    BillingLog.w(TAG, "fillRestorePurchase Success - " + purchase.getProductId() + " - " + purchase.getOrderId());
                    mMTGPurchases.add(purchase);
                }
            }
        }
    }

    @Override
    public void releaseRestorePurchase(List<MTGPurchase> purchases) {
        BillingLog.i(TAG, "releaseRestorePurchase");
        if (isRestorePurchasesExist()) {
            // Removes by equals from the stored restore list and rewrites the cache only if
            // something was removed; the live list and observers are not touched.
            boolean removed = mRestorePurchase.getRestorePurchases().removeAll(purchases);
            if (removed) writeOrderToCache();
        }
    }

    private boolean isExistPurchase(MTGPurchase purchase) {
        return mMTGPurchases.contains(purchase);
    }

    private void readOrderFromCache() {
        UserOrderInfo userOrderInfo = BillingDAO.readUserOrderInfo();
        // Cached orders are appended to the current list; expired subscriptions are dropped and
        // flag a change. The restored set is taken as stored.
        if (userOrderInfo != null && userOrderInfo.getmMTGPurchases() != null) {
            List<MTGPurchase> mtgPurchases = userOrderInfo.getmMTGPurchases();
            for (MTGPurchase purchase : mtgPurchases) {
                if (!isExpiredPurchase(purchase)) {
                    mMTGPurchases.add(purchase);
                }
            }

            mRestorePurchase = userOrderInfo.getmRestorePurchase();
        }
    }

    private boolean isExpiredPurchase(MTGPurchase purchase) {
        //SubsPurchase判定Expired并设置changed状态
        if (purchase instanceof SubsPurchase) {
            if (((SubsPurchase) purchase).isExpired()) {
                BillingLog.w(TAG, "SubsPurchase isExpired");
                setChanged();
                return true;
            }
        }

        return false;
    }

    private void writeOrderToCache() {
        BillingLog.i(TAG, "writeOrderToCache");
        //在BillingThread中写缓存，Restore订单单独保存
        BillingThread.getInstance().addSingleThreadTask(() -> {
            // Runs later on the BillingThread, so it saves the state at that time. Restored
            // entries are stripped from the order copy because mRestorePurchase saves them.
            if (isRestorePurchasesExist()) {
                ArrayList<MTGPurchase> mtgPurchases = new ArrayList<>(mMTGPurchases);
                mtgPurchases.removeAll(mRestorePurchase.getRestorePurchases());
                BillingDAO.writeOrderToCache(new UserOrderInfo(mtgPurchases, mRestorePurchase));
            } else {
                BillingDAO.writeOrderToCache(new UserOrderInfo(mMTGPurchases, mRestorePurchase));
            }
        });
    }

    private boolean isRestorePurchasesExist() {
        boolean isExist = mRestorePurchase != null && mRestorePurchase.getRestorePurchases() != null && mRestorePurchase.getRestorePurchases().size() > 0;
        BillingLog.d(TAG, "isRestorePurchasesExist = " + isExist);
        return isExist;
    }

    private void notifyUserOrderChange() {
        UIThreadUtil.addMainTask(new Runnable() {
            @Override
            public void run() {
                //传给观察者的是订单副本
                setChanged();
                List<MTGPurchase> freshMTGPurchases = new ArrayList<>(mMTGPurchases);
                BillingLog.d(TAG, "currentThread = " + Thread.currentThread().getName());
                notifyOrdersUpdated(freshMTGPurchases);
            }
        });

    }
}
