/*
 * Holds one purchasable item's id, type, display price, numeric amount and currency. One
 * constructor parses a JSON string with a default for each key, and the other takes separate
 * strings. Both divide the raw amount by 1,000,000.
 */
package com.jaltevia.bean;

import android.text.TextUtils;

import com.jaltevia.core.StringTable;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private String mSku;//商品id，channelId产生的id
    private String mType;//商品类型，一次性用完（inapp），或无限使用（subs）
    private String mPriceUI;//显示的商品价格，带单位
    private double mAmount;//商品金额
    private String mPriceCurrencyCode;//货币单位

    public SkuDetails(String skuDetails, String info) throws JSONException {
        // Defaults are set before parsing. A null or empty info therefore leaves sku "", type
        // "inapp", price text and currency null, and amount 0. Invalid JSON throws JSONException.
        mSku = "";
        mType = "inapp";
        if (info != null && !TextUtils.isEmpty(info)) {
            JSONObject jo = new JSONObject(info);
            mSku = jo.optString(StringTable.strings[275], "");
            mType = jo.optString(StringTable.strings[276], "inapp");
            mPriceUI = jo.optString(StringTable.strings[277], "");
            // The value is read as a long and then scaled, so 4990000 becomes 4.99. A missing key
            // gives 0.
            mAmount = Double.valueOf(String.valueOf(jo.optLong(StringTable.strings[278], 0))) / 1000000;
            mPriceCurrencyCode = jo.optString(StringTable.strings[279], "");
        }
    }

    public double getAmount() {
        return mAmount;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getPriceUI() {
        return mPriceUI;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public void setmAmount(double mAmount) {
        this.mAmount = mAmount;
    }

    public void setmPriceCurrencyCode(String mPriceCurrencyCode) {
        this.mPriceCurrencyCode = mPriceCurrencyCode;
    }

    public void setmPriceUI(String mPriceUI) {
        this.mPriceUI = mPriceUI;
    }

    public void setmSku(String mSku) {
        this.mSku = mSku;
    }

    @Override
    public String toString() {
        return "SkuDetails:[sku:" + mSku + ",priceUI:"+mPriceUI+",currency:"+mPriceCurrencyCode+",amount:"+ mAmount +"type:"+mType + "]";
    }

    public SkuDetails(String sku, String type, String priceUI, String amount, String currency) {
        mSku = sku;
        mType = type;
        mPriceUI = priceUI;
        // A null amount turns into the text "null", and Double.valueOf then throws
        // NumberFormatException. "1990000" gives 1.99.
        mAmount = Double.valueOf(String.valueOf(amount)) / 1000000;
        mPriceCurrencyCode = currency;
    }

}
