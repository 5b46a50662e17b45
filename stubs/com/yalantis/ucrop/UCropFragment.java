// Stand-in for uCrop's UCropFragment, which no registry serves in an androidx build: it shows the
// image of the "com.yalantis.ucrop.InputUri" argument, lets the user drag out a crop rectangle,
// and crops to it, writing a JPEG to the "com.yalantis.ucrop.OutputUri" argument.
package com.yalantis.ucrop;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.meldalio.quikpic.R;

public class UCropFragment extends Fragment {

    // Larger images are scaled down by halves to at most this many pixels on the longer side.
    private static final int MAX_SIZE = 2048;

    private CropView mCropView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCropView = new CropView(requireContext());
        mCropView.setId(R.id.ucrop_photobox);
        return mCropView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bitmap bitmap;
        try {
            bitmap = loadBitmap((Uri) requireArguments().getParcelable("com.yalantis.ucrop.InputUri"));
        } catch (IOException e) {
            // An image that cannot be read leaves the view empty, and onLoadedBitmap is not called.
            return;
        }
        if (bitmap != null) {
            mCropView.mBitmap = bitmap;
            mCropView.setCropRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            onLoadedBitmap(bitmap);
        }
    }

    /**
     * Decodes the image upright, as its EXIF orientation says.
     */
    private Bitmap loadBitmap(Uri uri) throws IOException {
        ContentResolver resolver = requireContext().getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        int degrees;
        try (InputStream in = resolver.openInputStream(uri)) {
            degrees = new ExifInterface(in).getRotationDegrees();
        }
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Called once the image is loaded, before any crop.
     */
    public void onLoadedBitmap(@NonNull Bitmap bitmap) {
    }

    /**
     * Sets the crop rectangle, in pixels of the loaded image; dragging a finger over the image
     * sets it the same way. It is cut to the image, and a rectangle outside it is ignored.
     */
    public void setCropRect(Rect rect) {
        mCropView.setCropRect(rect);
    }

    /**
     * Crops the loaded image to the crop rectangle (the whole image until one is set), writes the
     * crop as a JPEG to the "com.yalantis.ucrop.OutputUri" argument and returns it.
     */
    public Bitmap cropAndSaveImage() throws IOException {
        Rect rect = mCropView.mCropRect;
        Bitmap cropped = Bitmap.createBitmap(mCropView.mBitmap, rect.left, rect.top, rect.width(), rect.height());
        Uri output = requireArguments().getParcelable("com.yalantis.ucrop.OutputUri");
        try (OutputStream out = requireContext().getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return cropped;
    }

    /**
     * Shows the image fitted to the view, shades it outside the crop rectangle, and sets the
     * rectangle from where a drag starts to where the finger is.
     */
    static class CropView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix mMatrix = new Matrix();
        Bitmap mBitmap;
        Rect mCropRect;
        private float mDownX;
        private float mDownY;

        CropView(Context context) {
            super(context);
        }

        void setCropRect(Rect rect) {
            Rect cropRect = new Rect(rect);
            cropRect.sort();
            if (cropRect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
                mCropRect = cropRect;
                invalidate();
            }
        }

        private Matrix imageMatrix() {
            mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            return mMatrix;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mBitmap == null) {
                return false;
            }
            float[] point = {event.getX(), event.getY()};
            Matrix inverse = new Matrix();
            imageMatrix().invert(inverse);
            inverse.mapPoints(point);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownX = point[0];
                mDownY = point[1];
            } else {
                setCropRect(new Rect(Math.round(mDownX), Math.round(mDownY), Math.round(point[0]), Math.round(point[1])));
            }
            return true;
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (mBitmap == null) {
                return;
            }
            canvas.drawBitmap(mBitmap, imageMatrix(), null);
            RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            RectF crop = new RectF(mCropRect);
            mMatrix.mapRect(image);
            mMatrix.mapRect(crop);
            Path shade = new Path();
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(image, Path.Direction.CW);
            shade.addRect(crop, Path.Direction.CW);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x99000000);
            canvas.drawPath(shade, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(crop, mPaint);
        }
    }
}
