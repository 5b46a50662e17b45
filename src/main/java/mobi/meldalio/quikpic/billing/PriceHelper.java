/*
 * Keeps the store's SKU details by product id in a lazily made shared instance. setSkuDetails
 * fills it, and the price getters and formatCurrency read it.
 */
package mobi.meldalio.quikpic.billing;

import com.anjlab.android.iab.v3.SkuDetails;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;

/**
 * Store prices of the products, filled from the billing library's SKU details.
 */
public class PriceHelper {
    public static PriceHelper sInstance;

    public HashMap<String, SkuDetails> mSkuDetails = new HashMap<>();
    public String mCurrency;

    public static PriceHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PriceHelper();
        }
        return sInstance;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        if (skuDetails != null) {
            // A later call for the same product replaces its entry, and mCurrency follows
            // whichever details came last.
            mSkuDetails.put(skuDetails.productId, skuDetails);
            mCurrency = skuDetails.currency;
        }
    }

    public String getPrice(String sku) {
        SkuDetails skuDetails = mSkuDetails.get(sku);
        // Null until details for that sku have been set; getPriceValue returns NaN in the same
        // case.
        return skuDetails == null ? null : skuDetails.priceText;
    }

    public double getPriceValue(String sku) {
        SkuDetails skuDetails = mSkuDetails.get(sku);
        return skuDetails == null ? Double.NaN : skuDetails.priceValue;
    }

    /**
     * Formats a value in the currency of the store's prices.
     */
    public String formatCurrency(double value) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // Currency.getInstance needs an ISO 4217 code, so details must have been set first; the
        // number style still comes from the default locale.
        format.setCurrency(Currency.getInstance(mCurrency));
        return format.format(value);
    }
}
