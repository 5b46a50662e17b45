/*
 * Moves an AES counter-mode cipher to any byte offset. calculateIVForOffset treats the IV as an
 * unsigned big-endian number and adds the 16-byte block index; jumpToOffset starts the cipher at
 * that counter, then discards the bytes before the offset inside that block.
 */
package mobi.meldalio.quikpic.encrypt;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {

	// Re-initialises the CTR cipher so that the next processed byte is the one at the given offset.
	public static final void jumpToOffset(Cipher cipher, SecretKeySpec secretKey, IvParameterSpec iv, long offset) {
		// E.g. offset 37: remainder 5, counter IV+2, then 5 keystream bytes are discarded.
		int remainder = (int) (offset % 16);
		IvParameterSpec ivForOffset = calculateIVForOffset(iv, offset - remainder);
		try {
			// CTR encryption and decryption apply the same keystream, so ENCRYPT_MODE serves both.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivForOffset);
			byte[] dummyBuffer = new byte[remainder];
			cipher.update(dummyBuffer, 0, remainder, dummyBuffer);
			Arrays.fill(dummyBuffer, (byte) 0);
		} catch (ShortBufferException | InvalidKeyException | InvalidAlgorithmParameterException e) {
			throw new IllegalStateException(e);
		}
	}

	public static IvParameterSpec calculateIVForOffset(IvParameterSpec iv, long offset) {
		byte[] bytes = new BigInteger(1, iv.getIV())
				.add(BigInteger.valueOf(offset / 16))
				.toByteArray();
		IvParameterSpec ivForOffset;
		// A sum past 2^128, or a sign byte from toByteArray, gives 17 bytes and the low 16 are
		// kept; a shorter result is left-padded with zeros.
		if (bytes.length >= 16) {
			ivForOffset = new IvParameterSpec(bytes, bytes.length - 16, 16);
		} else {
			byte[] trimmedBytes = new byte[16];
			System.arraycopy(bytes, 0, trimmedBytes, 16 - bytes.length, bytes.length);
			ivForOffset = new IvParameterSpec(trimmedBytes);
		}
		return ivForOffset;
	}
}
