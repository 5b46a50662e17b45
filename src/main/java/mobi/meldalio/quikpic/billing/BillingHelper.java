package mobi.meldalio.quikpic.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import mobi.meldalio.quikpic.util.Pref;

/**
 * Wraps the in-app billing library. Purchases are read from the library's own cache, which it
 * fills with purchases it verified or that Google Play reported, so the answer also holds offline.
 */
public class BillingHelper implements BillingProcessor.IBillingHandler {

    public static final String SKU_PRO = "mobi.meldalio.quikpic.pro";

    // The licence key is not made: this placeholder never verifies, so no purchase passes the
    // library's signature check. It must never be null or empty, or the library skips that check.
    public static final String LICENSE_KEY = "LICENSE_KEY_PLACEHOLDER";

    public BillingProcessor mBillingProcessor;
    public Activity mActivity;
    public BillingListener mBillingListener;

    public interface BillingListener {
        void onRecheck();
    }

    public static boolean isPurchased(Context context) {
        // No handler is passed, so no callbacks arrive; only the library's cached purchase state
        // is read.
        return BillingProcessor.newBillingProcessor(context, LICENSE_KEY, null).isPurchased(SKU_PRO);
    }

    /**
     * True once an invite was sent (InviteUtil writes the key).
     */
    public static boolean isInvited() {
        return Pref.getInstance().getBool("key_pref_invited", false);
    }

    /**
     * Binds the billing service; once it is ready the owned purchases are reloaded and the
     * listener rechecks.
     */
    public void sync(Activity activity, BillingListener billingListener) {
        // Call sync first. buy, handleActivityResult and onDestroy use mBillingProcessor without a
        // null check.
        mActivity = activity;
        mBillingListener = billingListener;
        mBillingProcessor = new BillingProcessor(activity, LICENSE_KEY, this);
    }

    public void buy(String sku) {
        mBillingProcessor.purchase(mActivity, sku);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // True when the result belongs to the purchase flow. The activity's onActivityResult must
        // pass its results here.
        return mBillingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        mBillingProcessor.release();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        mBillingListener.onRecheck();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
        // Reloads owned purchases before onRecheck, so the recheck follows the reload.
        mBillingProcessor.loadOwnedPurchasesFromGoogle();
        // setSkuDetails ignores null, which is what arrives when no listing details came back.
        PriceHelper.getInstance().setSkuDetails(mBillingProcessor.getPurchaseListingDetails(SKU_PRO));
        mBillingListener.onRecheck();
    }
}
