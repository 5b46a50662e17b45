/*
 * Encrypts and decrypts media files with AES in counter mode, using a key and counter both built
 * from the app password, and keeps a small encrypted email record. One shared instance is made by
 * init and fetched with getInstance; every file operation uses its key, counter and cancel flag.
 * Encryption streams a file through a cipher into an output file and, for videos, writes thumbnail
 * and duration sidecars and carries subtitles along; decryption reverses the stream and deletes
 * those sidecars.
 */
package mobi.meldalio.quikpic.encrypt;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mobi.meldalio.quikpic.helper.ContentResolver;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.interfaces.IProgress;
import mobi.meldalio.quikpic.util.AppUtils;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.Utils;

import org.apache.commons.io.IOUtils;

public class CryptoUtils {

    /**
     * Hidden, dot-prefixed folder at the external storage root; default home of encrypted folders
     * and of the email record.
     */
    public static final File ROOT = new File(Environment.getExternalStorageDirectory(), ".QuickPic");

    /**
     * Public Pictures folder, the target when decrypting without an output folder.
     */
    public static final File PICTURES = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);

    /**
     * Static, so every instance shares it; the constructor and updatePass overwrite it.
     */
    public static String mPassword;
    public static CryptoUtils sInstance;

    /**
     * Polled before each 1024-byte chunk in the encrypt and decrypt loops, which reset it to false
     * once they honour it, so one cancel stops one operation.
     */
    public boolean mCancelled;

    /**
     * Both come from the raw password bytes, so cipher init accepts them only when that length
     * suits an AES key and a 16-byte counter; they stay null if the constructor sees an empty
     * password.
     */
    public SecretKeySpec mSecretKey;
    public IvParameterSpec mIvParameterSpec;

    public Context mContext;

    public boolean isCancelled() {
        return mCancelled;
    }

    public void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    /**
     * Failures reading the password or building the key are printed and logged to file, not
     * thrown.
     */
    public CryptoUtils(Context ctx) {
        mContext = ctx;
        try {
            mPassword = AppUtils.getPassword(mContext);
            if (TextUtils.isEmpty(mPassword)) {
                return;
            }
            mSecretKey = new SecretKeySpec(mPassword.getBytes(), "AES");
            mIvParameterSpec = new IvParameterSpec(mPassword.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.writeTextToFile(e.getMessage());
        }
    }

    /**
     * Call after the password changes so later operations use the new key; an empty password makes
     * SecretKeySpec throw, which is only logged and leaves the old key.
     */
    public void updatePass() {
        try {
            mPassword = AppUtils.getPassword(mContext);
            mSecretKey = new SecretKeySpec(mPassword.getBytes(), "AES");
            mIvParameterSpec = new IvParameterSpec(mPassword.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.writeTextToFile(e.getMessage());
        }
    }

    /**
     * Creates the shared instance only once, so later calls keep the first context; getInstance
     * returns null until this runs.
     */
    public static void init(Context ctx) {
        if (sInstance == null) {
            sInstance = new CryptoUtils(ctx);
        }
    }

    public IvParameterSpec getAlgorithmParameterSpec() {
        return mIvParameterSpec;
    }

    public SecretKeySpec getSecretKey() {
        return mSecretKey;
    }

    public static CryptoUtils getInstance() {
        return sInstance;
    }

    public final void createRootFolderIfNeeded(String path) {
        FileUtils.mkdir(mContext, path);
    }

    public void createNoMediaFileIfNeeded(String path) {
        try {
            File noMedia = new File(path, ".nomedia");
            FileUtils.createFile(mContext, noMedia);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a path without creating it: an empty or null parent gives ROOT/name, otherwise
     * parent/.QuickPic/name, e.g. Trip under /storage/sd gives /storage/sd/.QuickPic/Trip.
     */
    public String createFolder(String name, String parent) {
        if (TextUtils.isEmpty(parent)) {
            return new File(ROOT, name).getAbsolutePath();
        } else {
            File f = new File(parent, ".QuickPic");
            return new File(f, name).getAbsolutePath();
        }
    }

    public String getDefaultPath() {
        return new File(ROOT, Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /**
     * Returns the encrypted file, or null on failure or cancel. A non-empty output folder is
     * created with a .nomedia marker and the target is picked by FileUtils.getRandomFile; an empty
     * one encrypts the source in place.
     */
    public File encrypt(String path, String output, boolean isVideo, String videoPath, IProgress iProgress) {
        boolean result;
        File file = null;
        File outputFile = null;
        try {
            createRootFolderIfNeeded(output);

            file = new File(path);

            if (!TextUtils.isEmpty(output)) {
                FileUtils.mkdir(mContext, output);
                // .nomedia tells Android's media scanner to skip the folder.
                createNoMediaFileIfNeeded(output);
                outputFile = FileUtils.getRandomFile(output, file.getName());
            } else {
                outputFile = file;
            }
            FileUtils.writeTextToFile("output:" + outputFile);
            result = encrypt(file, outputFile, isVideo, videoPath, iProgress);
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.writeTextToFile(e.getMessage());
            return null;
        }
        return result ? outputFile : null;
    }

    public boolean encrypt(File f, File outputFile, boolean isVideo, String videoPath, IProgress iProgress) {
        BufferedInputStream bis = null;
        CipherOutputStream cos = null;
        try {
            // A fresh cipher starts at the shared counter, so each file's keystream begins at byte
            // 0; without padding the output matches the input length.
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, mSecretKey, mIvParameterSpec);
            // In place (outputFile is f) the plain bytes are read before the output stream empties the file
            bis = new BufferedInputStream(f.equals(outputFile)
                    ? new ByteArrayInputStream(org.apache.commons.io.FileUtils.readFileToByteArray(f)) : new FileInputStream(f));
            BufferedOutputStream bos = new BufferedOutputStream(FileUtils.getOutputStream(outputFile, mContext, true));
            cos = new CipherOutputStream(bos, cipher);

            byte[] bytes = new byte[1024];
            int readCount;
            long progress = 0;
            while ((readCount = bis.read(bytes)) != -1) {
                // The partial output is deleted and the flag cleared before returning false.
                if (mCancelled) {
                    FileUtils.deleteFile(mContext, outputFile);
                    mCancelled = false;
                    return false;
                }
                if (iProgress != null) {
                    // Reports bytes read since the last report once they reach 1 MiB, e.g. 1024
                    // chunks of 1024 bytes give onProgress(1048576); a final remainder under 1 MiB
                    // is not reported.
                    progress += readCount;
                    if (progress >= 1048576L) {
                        iProgress.onProgress(progress);
                        progress  = 0;
                    }
                }
                cos.write(bytes, 0, readCount);
            }
            // Closing the cipher stream flushes its last bytes before the sidecars are written.
            cos.close();
            bis.close();
            if (isVideo) {
                // Old thumbnail and duration sidecars for the output path are removed and
                // rewritten: an encrypted JPEG frame of videoPath and the source's duration text,
                // unencrypted.
                File fileThumb = FileUtils.getFileVideoThumb(outputFile.getAbsolutePath());
                FileUtils.deleteFile(mContext, fileThumb);
                File fileDuration = FileUtils.getFileDuration(outputFile.getAbsolutePath());
                FileUtils.deleteFile(mContext, fileDuration);
                FileUtils.writeByteArrayToFile(mContext, fileThumb, encrypt(getThumbnail(videoPath)));
                FileUtils.writeByteArrayToFile(mContext, fileDuration, getduration(f.getAbsolutePath()));

                // A subtitle sidecar of the source is encrypted beside the output under the
                // output's base name plus the subtitle extension; the plain subtitle is deleted
                // only if that succeeds, yet a subtitle failure still returns true.
                File subTitles = FileUtils.getSubTitles(f.getAbsolutePath());
                if (FileUtils.isExist(mContext, subTitles)) {
                    String ext = FileUtils.getExtension(subTitles.getName());
                    String fileName = FileUtils.getFileNameWithoutExtension(outputFile.getName());
                    File newFile = new File(outputFile.getParent(), fileName + ext);
                    if (FileUtils.isExist(mContext, newFile)) {
                        FileUtils.deleteFile(mContext, newFile);
                    }
                    if (!encrypt(subTitles, newFile, false, null, null)) {
                        return true;
                    }
                    FileUtils.deleteFile(mContext, subTitles);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.writeTextToFile(e.getMessage());
            return false;
        } finally {
            // These closes cover the cancel return and exceptions.
            IOUtils.closeQuietly(bis);
            IOUtils.closeQuietly(cos);
        }
    }

    /**
     * Gives the frame as a full-quality JPEG and recycles the bitmap, or null when ContentResolver
     * returns no bitmap.
     */
    public final byte[] getThumbnail(String videoPath) {
        Bitmap bmp = ContentResolver.getInstance().getVideoBitmap(videoPath);
        if (bmp != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            bmp.recycle();
            return byteArray;
        }
        return null;
    }

    /**
     * The duration metadata is milliseconds as decimal text, encoded in the platform default
     * charset.
     */
    public final byte[] getduration(String videoPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        retriever.release();
        return duration.getBytes();
    }

    /**
     * Encrypts a whole buffer from the start of the shared keystream; any failure gives null.
     */
    public byte[] encrypt(byte[] data) {
        try {
            Cipher cipher =  Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, mSecretKey, mIvParameterSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole file into memory and overwrites it with its ciphertext; false on any
     * exception.
     */
    public boolean encrypt(String path) {
        try {
            createRootFolderIfNeeded(path);
            File file = new File(path);
            FileInputStream in = new FileInputStream(file);
            byte[] encrypted = encrypt(IOUtils.toByteArray(in));
            in.close();

            return FileUtils.writeByteArrayToFile(mContext, file, encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decrypts a whole file into memory; null if the stream can't be opened or read.
     */
    public byte[] getByte(String path) {
        try (CipherInputStream stream = getCipherInputStream(new File(path))) {
            return IOUtils.toByteArray(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts into outputFolder, or PICTURES when empty, keeping the name, e.g. /x/a.mp4 with no
     * folder becomes Pictures/a.mp4.
     */
    public File decryp(File file, boolean isVideo, String outputFolder, IProgress iProgress) {
        File folder = !TextUtils.isEmpty(outputFolder) ? new File(outputFolder) : PICTURES;
        FileUtils.mkdir(mContext, folder.getAbsolutePath());
        return decryp(file, new File(folder, file.getName()), isVideo, iProgress);
    }

    /**
     * Same 1024-byte loop, cancel handling and 1 MiB progress reports as encryption; returns
     * outputFile, or null on cancel or error.
     */
    public File decryp(File file, File outputFile, boolean isVideo, IProgress iProgress) {
        OutputStream outputStream = null;
        CipherInputStream stream = null;
        try {
            outputStream = FileUtils.getOutputStream(outputFile, mContext, true);
            stream = getCipherInputStream(file);
            byte[] bytes = new byte[1024];
            int readCount;
            long progress = 0;
            while ((readCount = stream.read(bytes)) != -1) {
                if (mCancelled) {
                    FileUtils.deleteFile(mContext, outputFile);
                    mCancelled = false;
                    return null;
                }
                if (iProgress != null) {
                    progress += readCount;
                    if (progress >= 1048576L) {
                        iProgress.onProgress(progress);
                        progress  = 0;
                    }
                }
                outputStream.write(bytes, 0, readCount);
            }

            stream.close();
            outputStream.close();

            // The video's thumbnail and duration sidecars are deleted, not decrypted; its
            // encrypted subtitle is decrypted into the output's folder and removed only if that
            // worked.
            if (isVideo) {
                File fileThumb = FileUtils.getFileVideoThumb(file.getAbsolutePath());
                FileUtils.deleteFile(mContext, fileThumb);
                File fileDuration = FileUtils.getFileDuration(file.getAbsolutePath());
                FileUtils.deleteFile(mContext, fileDuration);

                File subTitles = FileUtils.getSubTitles(file.getAbsolutePath());
                if (FileUtils.isExist(mContext, subTitles)) {
                    File output = decryp(subTitles, false, outputFile.getParent(), null);
                    if (output != null) {
                        FileUtils.deleteFile(mContext, subTitles);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(stream);
            IOUtils.closeQuietly(outputStream);
        }
        return outputFile;
    }

    /**
     * Each stream starts at the counter's beginning, so reading must start at byte 0; null if the
     * cipher or file can't be opened.
     */
    public CipherInputStream getCipherInputStream(File f) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, mSecretKey, mIvParameterSpec);
            return new CipherInputStream(new FileInputStream(f), cipher);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the email, encrypted with the separate email password, in ROOT/data, writing only
     * when the file is missing or backup is true.
     */
    public void saveEmailToFile(boolean backup) {
        try {
            if (!ROOT.exists()) {
                ROOT.mkdirs();
            }
            File file = new File(ROOT, "data");
            if (!file.exists() || backup) {
                FileUtils.deleteFile(mContext, file);
                String email = SettingHelper.getInstance().getEmail();
                String pass = AppUtils.getPasswordForEmail(mContext);
                SecretKeySpec secretKey = new SecretKeySpec(pass.getBytes(), "AES");
                IvParameterSpec algorithmParameterSpec = new IvParameterSpec(pass.getBytes());
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, algorithmParameterSpec);
                byte[] encrypted = cipher.doFinal(email.getBytes());

                FileUtils.writeByteArrayToFile(mContext, file, encrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks .QuickPic/data under each path from FileUtils.getExtSdCardPathsForActivity and
     * returns the first decrypted text passing Utils.isValidEmail; an invalid one moves to the
     * next path, while any exception ends the search with null.
     */
    public String getEmail() {
		try {
            for (String path : FileUtils.getExtSdCardPathsForActivity(mContext)) {
                File folder = new File(path, ".QuickPic");
                File file = new File(folder, "data");
                if (file.exists()) {
                    String pass = AppUtils.getPasswordForEmail(mContext);
                    SecretKeySpec secretKey = new SecretKeySpec(pass.getBytes(), "AES");
                    IvParameterSpec iv = new IvParameterSpec(pass.getBytes());

                    Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
                    CipherInputStream is = new CipherInputStream(new FileInputStream(file), cipher);
                    String email = IOUtils.toString(is, StandardCharsets.UTF_8);
                    is.close();

                    if (Utils.isValidEmail(email)) {
                        return email;
                    }
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }
}
