/*
 * Serves ExoPlayer reads of an encrypted local file. open works out how many bytes the spec asks
 * for, sets a new AES/CTR cipher to the spec's start position, and opens the file stream at that
 * same position. read then hands out decrypted bytes, capped by the remaining count, and close
 * releases the stream. The transfer listener, when set, is told of the start, each chunk and the
 * end.
 */
package mobi.meldalio.quikpic.encrypt;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * Reads a file that CryptoUtils encrypted with AES/CTR, decrypting on the fly. A read from any
 * position starts the cipher there through AesHelper.jumpToOffset, so the player can seek.
 */
public class EncryptedFileDataSource implements DataSource {

    public TransferListener mTransferListener;
    public DataSpec mDataSpec;
    public Uri mUri;
    public CipherInputStream mInputStream;
    /**
     * Bytes still owed for the open spec; at zero, read reports end of input.
     */
    public long mBytesRemaining;

    public EncryptedFileDataSource(TransferListener transferListener) {
        mTransferListener = transferListener;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        mTransferListener = transferListener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        mDataSpec = dataSpec;
        mUri = dataSpec.uri;
        File file = new File(dataSpec.uri.getPath());
        // Without a length, the rest of the file is meant: a 1000-byte file opened at position 400
        // gives 600; a position past the end makes this negative.
        mBytesRemaining = dataSpec.length == C.LENGTH_UNSET ? file.length() - dataSpec.position : dataSpec.length;
        if (mBytesRemaining < 0) {
            throw new EOFException();
        }
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        CryptoUtils cryptoUtils = CryptoUtils.getInstance();
        // Cipher and file stream must both start at dataSpec.position, or the keystream would not
        // line up with the bytes read and the output would be garbage.
        AesHelper.jumpToOffset(cipher, cryptoUtils.getSecretKey(), cryptoUtils.getAlgorithmParameterSpec(), dataSpec.position);
        FileInputStream fileInputStream = new FileInputStream(file);
        fileInputStream.skip(dataSpec.position);
        mInputStream = new CipherInputStream(fileInputStream, cipher);
        if (mTransferListener != null) {
            mTransferListener.onTransferStart(this, dataSpec, false);
        }
        return mBytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length request returns 0 before the end check, as the DataSource contract asks.
        if (readLength == 0) {
            return 0;
        }
        if (mBytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        // The minimum is never larger than readLength, so the cast to int cannot overflow.
        int bytesRead = mInputStream.read(buffer, offset, (int) Math.min(mBytesRemaining, readLength));
        if (bytesRead == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        mBytesRemaining -= bytesRead;
        if (mTransferListener != null) {
            mTransferListener.onBytesTransferred(this, mDataSpec, false, bytesRead);
        }
        return bytesRead;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void close() throws IOException {
        // onTransferEnd is sent only when a stream was open, so a close without open, or a second
        // close, reports nothing.
        mUri = null;
        if (mInputStream != null) {
            mInputStream.close();
            mInputStream = null;
            if (mTransferListener != null) {
                mTransferListener.onTransferEnd(this, mDataSpec, false);
            }
        }
    }
}
