/*
 * Builds the detail rows for one media item passed in the intent, along with its album. The first
 * row always shows the folder path. Photos add rows for the EXIF date, the JPEG size and
 * megapixels, and the camera settings, all read with metadata-extractor; privacy items are
 * decrypted through a cipher stream first. Videos add rows for the modified date and the file size
 * with dimensions, taken from the Media fields. Any item may then get a GPS row from
 * ExifInterface. An exception stops adding rows, but the adapter is still set with the rows
 * gathered so far.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.jpeg.JpegDirectory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.adapter.InfoAdapter;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Info;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.DateUtil;
import mobi.meldalio.quikpic.util.Utils;

public class InfoActivity extends PullBackActivity {
    public RecyclerView mRecyclerView;

    public ArrayList<Info> mInfos = new ArrayList<>();
    public Media mMedia;
    public Album mAlbum;

    @Override
    public int getContentView() {
        return R.layout.info_activity;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.details);
    }

    @Override
    public boolean isNoLimit() {
        return true;
    }

    @Override
    public boolean isTheme() {
        return true;
    }

    public static void start(Activity activity, Album album, Media mediaInfo) {
        Intent starter = new Intent(activity, InfoActivity.class);
        starter.putExtra("extra_media", mediaInfo);
        starter.putExtra("extra_album", album);
        activity.startActivity(starter);
    }

    @Override
    public void initView() {
        super.initView();
        mToolbar.setNavigationIcon(R.drawable.ic_close);
        // initData reads these two fields, so they must be filled before it runs.
        mMedia = getIntent().getParcelableExtra("extra_media");
        mAlbum = getIntent().getParcelableExtra("extra_album");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    @Override
    public void initData() {
        Info info;
        try {
            File imageFile = new File(mMedia.getPath());

            info = new Info();
            info.setIcon(R.drawable.ic_folder);
            info.setTitle(mAlbum.getName());
            info.setSummary(mMedia.getPath());
            mInfos.add(info);

            // Used only for latitude and longitude at the end. Because it is built before the type
            // branch, a failure here skips every later row.
            ExifInterface exif = new ExifInterface(mMedia.getPath());

            if (mMedia.getMediaType() == MediaType.PHOTO) {
                // For Photo
                Metadata metadata;
                // Privacy items are stored encrypted, so metadata is read through a decrypting
                // stream, which try-with-resources closes.
                if (mMedia.getItemType() == ItemType.PRIVACY) {
                    try (InputStream stream = CryptoUtils.getInstance().getCipherInputStream(imageFile)) {
                        metadata = ImageMetadataReader.readMetadata(stream);
                    }
                } else {
                    metadata = ImageMetadataReader.readMetadata(imageFile);
                }
                ExifSubIFDDirectory directory = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
                ExifIFD0Directory ifd0Directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);

                // The date is read in the device's default time zone, so the time shown is the
                // camera's local time.
                if (ifd0Directory != null && ifd0Directory.containsTag(ExifSubIFDDirectory.TAG_DATETIME)) {
                    // The camera writes its local time, without a zone.
                    Date date = ifd0Directory.getDate(ExifSubIFDDirectory.TAG_DATETIME, TimeZone.getDefault());

                    info = new Info();
                    info.setIcon(R.drawable.ic_calendar);
                    info.setTitle(DateUtil.getInstance().formatDateForDetail(date.getTime()));
                    info.setSummary(DateUtil.getInstance().formatHour(date.getTime()));
                    mInfos.add(info);
                }

                JpegDirectory jpegDirectory = metadata.getFirstDirectoryOfType(JpegDirectory.class);
                if (jpegDirectory != null) {
                    info = new Info();
                    info.setIcon(R.drawable.ic_photo);
                    info.setTitle(imageFile.getName());

                    int width = jpegDirectory.getImageWidth();
                    int height = jpegDirectory.getImageHeight();
                    // Megapixels are width times height over one million, rounded to one place.
                    // For example, 4032 x 3024 = 12,192,768, which gives "12.2MP".
                    String megapixels = round((float) width * height / 1000000f, 1) + "MP";
                    info.setSummary(megapixels + " • " + width + " x " + height + " • " + Utils.formatFileSize(imageFile.length()));
                    mInfos.add(info);
                }

                if (ifd0Directory != null) {
                    info = new Info();
                    info.setTitle(ifd0Directory.getString(ExifIFD0Directory.TAG_MAKE) + ", " + ifd0Directory.getString(ExifIFD0Directory.TAG_MODEL));
                    // Without a SubIFD directory, the camera row keeps only its make and model
                    // title, with no summary or icon.
                    if (directory != null) {
                        String fnumber = directory.getString(ExifSubIFDDirectory.TAG_FNUMBER);
                        String exposureTime = directory.getString(ExifSubIFDDirectory.TAG_EXPOSURE_TIME);
                        String fLength = directory.getString(ExifSubIFDDirectory.TAG_FOCAL_LENGTH);
                        String iso = directory.getString(ExifSubIFDDirectory.TAG_ISO_EQUIVALENT);

                        // Each part is added only when present and joined by " • ", as in "f/… • …
                        // • …mm • ISO …". If the f-number is missing, the summary starts with the
                        // separator.
                        String detail = "";
                        if (!TextUtils.isEmpty(fnumber)) {
                            detail += "f/" + fnumber;
                        }

                        if (!TextUtils.isEmpty(exposureTime)) {
                            detail += " • " + exposureTime;
                        }

                        if (!TextUtils.isEmpty(fLength)) {
                            detail += " • " + fLength + "mm";
                        }

                        if (!TextUtils.isEmpty(iso)) {
                            detail += " • ISO " + iso;
                        }

                        info.setSummary(detail);
                        info.setIcon(R.drawable.ic_camera);
                    }
                    mInfos.add(info);
                }
            } else {
                //For Video

                info = new Info();
                info.setIcon(R.drawable.ic_calendar);
                // Videos use the stored modified time and formatDate, where photos use the EXIF
                // date and formatDateForDetail.
                info.setTitle(DateUtil.getInstance().formatDate(mMedia.getDateModified()));
                info.setSummary(DateUtil.getInstance().formatHour(mMedia.getDateModified()));
                mInfos.add(info);

                info = new Info();
                info.setIcon(R.drawable.ic_video);
                info.setTitle(imageFile.getName());
                info.setSummary(Utils.formatFileSize(imageFile.length()) + " • " + mMedia.getWidth() + " x " + mMedia.getHeight());
                mInfos.add(info);
            }

            double[] latLong = exif.getLatLong();
            // getLatLong returns null when there is no GPS data, and then no location row is
            // added. The row is tagged with id 1, a second icon and the raw pair as its value.
            if (latLong != null) {
                info = new Info();
                info.setId(1);
                info.setIcon(R.drawable.ic_location);
                info.setIcon2(R.drawable.ic_exit);
                info.setTitle(getString(R.string.see_location));
                String detail = String.format("%s, %s", String.valueOf(latLong[0]), String.valueOf(latLong[1]));
                info.setSummary(detail);
                info.setValue(latLong);
                mInfos.add(info);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set outside the try block, so the list appears even when reading the metadata failed
        // partway.
        InfoAdapter infoAdapter = new InfoAdapter(mActivity, mInfos);
        mRecyclerView.setAdapter(infoAdapter);
    }

    /**
     * Scales by 10^places, rounds half up with Math.round and scales back. For example,
     * round(12.192768, 1) gives 121.92768, then 122, then 12.2. A negative places value throws.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
