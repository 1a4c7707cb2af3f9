/*
 * Holds the store details of one purchasable product: id, type, display price, price in micros and
 * currency code. Instances are made through the nested Builder, whose build returns a SubsProduct
 * when the type is "subs". Products can be passed between Android components as a Parcelable,
 * written and read field by field in a fixed order.
 */
package com.nordadex.purchases.product.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Product implements Parcelable {

    protected String productId;
    protected String type;
    protected String price;
    /**
     * Price in millionths of a currency unit, as the billing library reports it; for example
     * 1990000 with currency code USD means 1.99 USD.
     */
    protected long price_amount_micros;
    protected String price_currency_code;

    /**
     * Copies only the five base fields; the builder's trial and subscription period are read only
     * by SubsProduct's constructor, so calling this directly always gives a plain Product, even
     * for type "subs".
     */
    public Product(Builder builder) {
        this.productId = builder.productId;
        this.type = builder.type;
        this.price = builder.price;
        this.price_amount_micros = builder.price_amount_micros;
        this.price_currency_code = builder.price_currency_code;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPrice_amount_micros() {
        return price_amount_micros;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }

    @Override
    public String toString() {
        return "Product{" +
                "\nproductId='" + productId + '\'' +
                ", \ntype='" + type + '\'' +
                ", \nprice='" + price + '\'' +
                ", \nprice_amount_micros=" + price_amount_micros +
                ", \nprice_currency_code='" + price_currency_code + '\'' +
                '}';
    }

    public static class Builder {
        String productId;
        String type;
        String price;
        /**
         * Used only when build returns a SubsProduct; a plain Product drops this value, and
         * subscriptionPeriod too.
         */
        String freeTrialPeriod;
        long price_amount_micros;
        String price_currency_code;
        String subscriptionPeriod;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setPrice_amount_micros(long price_amount_micros) {
            this.price_amount_micros = price_amount_micros;
            return this;
        }

        public Builder setPrice_currency_code(String price_currency_code) {
            this.price_currency_code = price_currency_code;
            return this;
        }

        public Builder setFreeTrialPeriod(String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        public Builder setSubscriptionPeriod(String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        public Product build() {
            // TextUtils.equals accepts null, so a builder with no type falls through to a plain
            // Product; the match is exact and case-sensitive.
            if (TextUtils.equals("subs", type)) {
                return new SubsProduct(this);
            }
            return new Product(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor below, and
        // SubsProduct appends its own two fields after these five.
        dest.writeString(this.productId);
        dest.writeString(this.type);
        dest.writeString(this.price);
        dest.writeLong(this.price_amount_micros);
        dest.writeString(this.price_currency_code);
    }

    protected Product(Parcel in) {
        this.productId = in.readString();
        this.type = in.readString();
        this.price = in.readString();
        this.price_amount_micros = in.readLong();
        this.price_currency_code = in.readString();
    }

    /**
     * Always rebuilds a plain Product; SubsProduct declares its own CREATOR for its longer parcel
     * layout.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
