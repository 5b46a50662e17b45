/*
 * Shows the purchase screen for the lifetime product and drives the purchase through
 * BillingHelper. onCreate creates the helper and syncs it before any click or activity result can
 * reach it. initView fills the lifetime price and a struck-through reference price, then
 * preselects the lifetime panel. onClickLifetime sets mSKU, the field onClickGO reads, so a plan
 * must be picked before GO is pressed. Billing results come back through onActivityResult, and
 * onRecheck closes the screen once the purchase shows as done.
 */
package mobi.meldalio.quikpic.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.billing.BillingHelper;
import mobi.meldalio.quikpic.billing.PriceHelper;
import mobi.meldalio.quikpic.util.DialogUtils;

public class PremiumActivity extends BaseActivity implements BillingHelper.BillingListener {

    public Button mBtnGo;
    public View mViewYear;
    public View mViewLifetime;
    public TextView mTvHeaderYear;
    public TextView mTvHeaderLifetime;
    public TextView mTvYear;
    public TextView mTvLifetime;
    public TextView mTvYearPrice;
    public TextView mTvLifetimePrice;

    /**
     * Created in onCreate and released in onDestroy; onActivityResult dereferences it without a
     * null check, so it relies on onCreate having run.
     */
    public BillingHelper mBillingHelper;
    /**
     * Product id of the selected plan; set only by onClickLifetime and passed unchanged to
     * BillingHelper.buy.
     */
    public String mSKU;

    @Override
    public int getContentView() {
        return R.layout.activity_premium;
    }

    @Override
    public boolean isTheme() {
        return false;
    }

    /**
     * Tints the system bars with the main brand colour instead of the secure-screen colour the
     * privacy screens use.
     */
    public int getSystemViewColor() { return ContextCompat.getColor(mActivity, R.color.colorMain); }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // The yearly header shows the year string formatted with "1".
        mTvHeaderYear.setText(getString(R.string.year,"1"));

        // An empty price string means PriceHelper has no price for the product yet, so both price
        // labels keep their layout text; the plan is still preselected below.
        String sp = PriceHelper.getInstance().getPrice("mobi.meldalio.quikpic.pro");
        if (!TextUtils.isEmpty(sp)) {
            mTvLifetime.setText(sp);
            double doubleValue = PriceHelper.getInstance().getPriceValue("mobi.meldalio.quikpic.pro");
            // A NaN value returns at once, which also skips the onClickLifetime call at the end of
            // this method.
            if (Double.isNaN(doubleValue)) return;
            // Shows a reference price 40% above the real one: a price of 10.00 gives 10.00 + 400 /
            // 100 = 14.00, formatted in the product's currency and drawn with strike-through.
            double price = doubleValue + ((doubleValue * 40) / 100);
            sp = PriceHelper.getInstance().formatCurrency(price);
            if (!TextUtils.isEmpty(sp)) {
                mTvLifetimePrice.setText(sp);
                mTvLifetimePrice.setVisibility(View.VISIBLE);
                mTvLifetimePrice.setPaintFlags(mTvLifetimePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        // init
        onClickLifetime();
    }

    public void onClickGO() {
        // Starts the purchase flow for whichever product mSKU holds at tap time.
        mBillingHelper.buy(mSKU);
    }

    @Override
    public void onRecheck() {
        // Called back by BillingHelper; the thank-you dialog and closing happen only when the
        // purchase is recorded, otherwise the screen stays open.
        if (BillingHelper.isPurchased(mActivity)) {
            DialogUtils.getInstance().dialogThankYou(mActivity);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing helper only if onCreate got far enough to create it.
        if (mBillingHelper != null) {
            mBillingHelper.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks the lifetime plan as selected: the yearly panel and header get the normal drawables
     * with black text, and the lifetime ones get the selected drawables with the main colour.
     */
    public void onClickLifetime() {
        mSKU = "mobi.meldalio.quikpic.pro";

        mViewYear.setBackgroundResource(R.drawable.premium_stroke_normal);
        mTvHeaderYear.setBackgroundResource(R.drawable.premium_header_normal);
        mTvHeaderYear.setTextColor(ContextCompat.getColor(mActivity,R.color.colorBlack));

        mViewLifetime.setBackgroundResource(R.drawable.premium_stroke_selected);
        mTvHeaderLifetime.setBackgroundResource(R.drawable.premium_header_selected);
        mTvHeaderLifetime.setTextColor(ContextCompat.getColor(mActivity,R.color.colorMain));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBillingHelper = new BillingHelper();
        // Passes this activity as the listener, so BillingHelper can later call onRecheck here.
        mBillingHelper.sync(mActivity, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BillingHelper returns true when it consumed the result; only unhandled results reach the
        // base class.
        if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


}
