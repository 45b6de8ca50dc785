/*
 * Lets an activity pick an image from internal media storage and turns it into a square 152 pixels
 * a side, handing it to a listener or uploading it as a PNG. pickImage starts the picker with
 * request code 10009, and the activity must forward its onActivityResult calls here. The result
 * handler then reads the picked image's file path and orientation, decodes it downsampled, crops
 * the centered square, and scales and rotates it. The constructor used decides the destination:
 * with a listener the bitmap goes to it, otherwise it is uploaded under the user key.
 */
package com.app.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.app.core.net.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class ImagePicker {
    private Activity activity;
    private Listener listener;
    private int size;
    private String userKey;

    public static abstract class Listener {
        public abstract void onPicked(Bitmap bitmap);
    }

    /**
     * The picked square goes to this listener; size, the output side in pixels, is fixed at 152.
     */
    public ImagePicker(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        this.size = 152;
    }

    /**
     * With no listener, the picked square is uploaded under this user key instead.
     */
    public ImagePicker(Activity activity, String userKey) {
        this.activity = activity;
        this.userKey = userKey;
        this.size = 152;
    }

    // Decodes the file downsampled so that its shorter side stays close to targetSize; null if the file is missing
    // or can't be decoded.
    private static Bitmap decodeSampled(String path, int targetSize) {
        File file = new File(path);
        Bitmap bitmap;
        try {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();
            // The first pass only reads the dimensions, so the shorter side sets how far to
            // downsample.
            int side = Math.min(boundsOptions.outWidth, boundsOptions.outHeight);
            int sampleSize = 1;
            // sampleSize counts halvings plus one rather than doubling: for 2000x1500 and target
            // 152, side goes 1500, 750, 375, 187 and stops, giving sampleSize 4.
            while (side / 2 > targetSize) {
                side /= 2;
                sampleSize++;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            FileInputStream decodeStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
            decodeStream.close();
        } catch (IOException e) {
            bitmap = null;
        }
        return bitmap;
    }

    public final ImagePicker pickImage() {
        ((ActivityManager) this.activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(new ActivityManager.MemoryInfo());
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The same code is checked in onActivityResult to recognise this picker's result.
        this.activity.startActivityForResult(intent, 10009);
        return this;
    }

    public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returning false lets the caller hand results for other requests elsewhere.
        if (requestCode != 10009) {
            return false;
        }
        // Any result code other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            Uri data = intent.getData();
            String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
            // Looks up the picked image's file path and stored rotation in degrees.
            Cursor cursor = this.activity.getContentResolver().query(data, columns, null, null, null);
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex(columns[0]));
            int orientation = cursor.getInt(cursor.getColumnIndex(columns[1]));
            cursor.close();
            Bitmap sampled = decodeSampled(path, this.size);
            // A missing or undecodable file gives no picture.
            if (sampled == null) {
                return true;
            }
            int width = sampled.getWidth();
            int height = sampled.getHeight();
            // Crop a centered square whose side is the shorter dimension, then scale and rotate it.
            boolean tall = height > width;
            // For 300x200 the image is wide, so left is 50, top 0, and the square side becomes
            // 200; for 200x300, top is 50 and the side stays 200.
            int left = tall ? 0 : (width - height) / 2;
            int top = tall ? (height - width) / 2 : 0;
            if (!tall) {
                width = height;
            }
            // Maps the square's side onto size, for example 152 / 200 = 0.76.
            float scale = (float) this.size / width;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // The rotation follows the scale, so the cropped square is turned upright after
            // resizing.
            matrix.postRotate(orientation);
            Bitmap square = Bitmap.createBitmap(sampled, left, top, width, width, matrix, false);
            if (this.listener != null) {
                this.listener.onPicked(square);
            } else {
                // PNG keeps the square lossless for the upload; the server's reply is ignored.
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                square.compress(Bitmap.CompressFormat.PNG, 100, png);
                UploadClient.getInstance().upload(this.userKey, "profile.png", png.toByteArray(), "image/png", new ResponseListener() {
                    @Override
                    public final void onResponse(int status, String body) {
                    }
                });
            }
        }
        // A picker result counts as handled even when it was cancelled or gave no image.
        return true;
    }
}
