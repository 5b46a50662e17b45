/*
 * Wraps FingerprintManagerCompat so a caller can start and stop a fingerprint scan and receive
 * results through a two-method Callback. startListening saves the callback and, when hardware
 * exists and a fingerprint is enrolled, starts authentication with a new cancellation signal;
 * stopListening cancels it. The framework then calls the three overridden methods: success always
 * reaches onAuthenticated, while failures and errors reach onError only when the scan was not
 * cancelled through stopListening. One shared instance comes from getInstance.
 */
package mobi.meldalio.quikpic.fingerprint;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

public class FingerprintUiHelper extends FingerprintManagerCompat.AuthenticationCallback {
    public static FingerprintUiHelper sInstance;
    public FingerprintManagerCompat mFingerprintManagerCompat;
    public Callback mCallback;
    // Cancellation signal for fingerprint authentication
    public CancellationSignal mCancellationSignal;
    // Set when we cancel ourselves, so the resulting failure or error is not reported.
    public boolean mSelfCancelled;


    /**
     * Only the first call's context builds the manager; later calls return that instance and
     * ignore their argument.
     */
    public static FingerprintUiHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FingerprintUiHelper(context);
        }
        return sInstance;
    }

    public FingerprintUiHelper(Context context) {
        mFingerprintManagerCompat = FingerprintManagerCompat.from(context);
    }

    public void startListening(Callback callback) {
        mCallback = callback;
        // When unavailable it returns without notifying the callback at all.
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManagerCompat.authenticate(null, 0, mCancellationSignal, this, null);
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            // Set before cancel so the error that cancelling raises is not passed on; it stays set
            // until the next startListening.
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        mCallback.onAuthenticated();
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        if (!mSelfCancelled) {
            mCallback.onError();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        if (!mSelfCancelled) {
            mCallback.onError();
        }

    }

    public boolean isFingerprintAuthAvailable() {
        return isFingerprintSupported() && hasEnrolledFingerprints();
    }

    public boolean isFingerprintSupported() {
        return mFingerprintManagerCompat.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return mFingerprintManagerCompat.hasEnrolledFingerprints();
    }

    public interface Callback {
        void onAuthenticated();
        void onError();
    }
}
