/*
 * Mutable data holder describing one purchase: its product, order, payment codes, time window,
 * grace and renewal flags, and acknowledgement. Values are stored exactly as given through the
 * setters, with no validation or conversion, and toString renders every field for logging.
 */
package com.nordadex.purchases.net.data;

public class PurchaseInfo {

    /**
     * product id
     */
    private String productId;

    /**
     * Raw payment status code, stored unchecked.
     */
    private int paymentStatus;

    /**
     * Raw payment type code, stored unchecked.
     */
    private int paymentType;

    /**
     * start time in ms
     */
    private long startTimeMs;

    /**
     * expire time in ms
     */
    private long expireTimeMs;

    /**
     * Whether in grace period
     */
    private boolean inGracePeriod;

    /**
     * order id
     */
    private String orderId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    /**
     * The int argument is widened to the long field when stored.
     */
    public void setStartTimeMs(int startTime) {
        this.startTimeMs = startTime;
    }

    public long getExpireTimeMs() {
        return expireTimeMs;
    }

    /**
     * Same int-to-long widening as setStartTimeMs.
     */
    public void setExpireTimeMs(int expireTimeMs) {
        this.expireTimeMs = expireTimeMs;
    }

    public boolean isInGracePeriod() {
        return inGracePeriod;
    }

    public void setInGracePeriod(boolean inGracePeriod) {
        this.inGracePeriod = inGracePeriod;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Acknowledgement is kept as an int code rather than a boolean, and is returned as it was set.
     */
    public int getAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(int acknowledged) {
        this.acknowledged = acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    /**
     * Whether acknowledged
     */
    private int acknowledged;

    private boolean autoRenewing;//订阅是否自动续费

    /**
     * The no-argument constructor leaves the strings null, the numbers 0 and the flags false until
     * the setters run.
     */
    public PurchaseInfo() {

    }

    /**
     * Quotes the string fields, so a null productId prints as productId='null' and an empty one as
     * productId=''.
     */
    @Override
    public String toString() {
        return "PurchaseInfo{" +
                "productId='" + productId + '\'' +
                ", paymentStatus=" + paymentStatus +
                ", paymentType=" + paymentType +
                ", startTimeMs=" + startTimeMs +
                ", expireTimeMs=" + expireTimeMs +
                ", inGracePeriod=" + inGracePeriod +
                ", orderId='" + orderId + '\'' +
                ", acknowledged=" + acknowledged +
                ", autoRenewing=" + autoRenewing +
                '}';
    }
}
