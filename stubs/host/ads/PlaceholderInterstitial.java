// The full-screen ad of the two ad SDK stand-ins (com.facebook.ads.InterstitialAd and
// com.mopub.mobileads.MoPubInterstitial); ad services are not rebuilt here. It loads at once, then
// shows a plain placeholder screen that a tap or back closes. Callbacks run on the main looper.
package host.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class PlaceholderInterstitial {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLoaded;
    private Dialog mDialog;

    public PlaceholderInterstitial(Context context) {
        mContext = context;
    }

    public void load(Runnable onLoaded) {
        mHandler.post(() -> {
            mLoaded = true;
            onLoaded.run();
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Shows the loaded ad once; a shown ad is no longer loaded.
     */
    public boolean show(Runnable onShown, Runnable onDismissed) {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        TextView placeholder = new TextView(mContext);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        mDialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(placeholder);
        placeholder.setOnClickListener(view -> mDialog.dismiss());
        mDialog.setOnDismissListener(dialog -> mHandler.post(onDismissed));
        mDialog.show();
        mHandler.post(onShown);
        return true;
    }

    public void destroy() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
