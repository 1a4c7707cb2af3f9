/*
 * Extends Product with a free trial period and a subscription period, taken from the same Builder
 * and carried in parcels after the base fields.
 */
package com.nordadex.purchases.product.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SubsProduct extends Product {
    public SubsProduct(Builder builder) {
        super(builder);
        // The base constructor has already copied the five shared fields; these two come from
        // builder fields that Product itself ignores.
        this.freeTrialPeriod = builder.freeTrialPeriod;
        this.subscriptionPeriod = builder.subscriptionPeriod;
    }


    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    private String freeTrialPeriod;

    private String subscriptionPeriod;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first and the two extras after them, so super(in) in the Parcel
        // constructor reads exactly the base part before these are read.
        super.writeToParcel(dest, flags);
        dest.writeString(this.freeTrialPeriod);
        dest.writeString(this.subscriptionPeriod);
    }

    protected SubsProduct(Parcel in) {
        super(in);
        this.freeTrialPeriod = in.readString();
        this.subscriptionPeriod = in.readString();
    }

    public static final Parcelable.Creator<SubsProduct> CREATOR = new Parcelable.Creator<SubsProduct>() {
        @Override
        public SubsProduct createFromParcel(Parcel source) {
            return new SubsProduct(source);
        }

        @Override
        public SubsProduct[] newArray(int size) {
            return new SubsProduct[size];
        }
    };


    @Override
    public String toString() {
        // Lists the subscription fields first, then the same base fields that Product.toString
        // prints.
        return "SubsProduct{" +
                "\nsubscriptionPeriod='" + subscriptionPeriod + '\'' +
                ", \nfreeTrialPeriod='" + freeTrialPeriod + '\'' +
                ", \nproductId='" + productId + '\'' +
                ", \ntype='" + type + '\'' +
                ", \nprice='" + price + '\'' +
                ", \nprice_amount_micros=" + price_amount_micros +
                ", \nprice_currency_code='" + price_currency_code + '\'' +
                '}';
    }

}
