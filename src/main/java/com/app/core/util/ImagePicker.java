package com.app.core.util;

import android.app.Activity;
import android.app.ActivityManager;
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

    public ImagePicker(Activity activity, Listener listener2) {
        this.activity = activity;
        this.listener = listener2;
        this.size = 152;
    }

    public ImagePicker(Activity activity2, String str) {
        this.activity = activity2;
        this.userKey = str;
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
            // Bounds-only pass reads dimensions without allocating pixels; a second stream is
            // opened because this one is consumed.
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
            boundsStream.close();
            int side = Math.min(boundsOptions.outWidth, boundsOptions.outHeight);
            int sampleSize = 1;
            // Each halving bumps the sample size by one, not doubling it; a 1000px side with
            // target 152 loops three times and gives inSampleSize 4.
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
            e.toString();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * The memory info result is discarded, so this call has no effect on the pick.
     */
    public final ImagePicker pickImage() {
        ((ActivityManager) this.activity.getSystemService("activity")).getMemoryInfo(new ActivityManager.MemoryInfo());
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Request code 10009 must match the check in onActivityResult.
        this.activity.startActivityForResult(intent, 10009);
        return this;
    }

    public final boolean onActivityResult(int i, int i2, Intent intent) {
        // False tells the caller the result belongs to someone else; true means it was consumed,
        // even when the user cancelled.
        if (i != 10009) {
            return false;
        }
        // -1 is RESULT_OK; any other result code is ignored.
        if (i2 == -1) {
            Uri data = intent.getData();
            String[] strArr = {"_data", "orientation"};
            Cursor managedQuery = this.activity.getContentResolver().query(data, strArr, null, null, null);
            managedQuery.moveToFirst();
            String string = managedQuery.getString(managedQuery.getColumnIndex(strArr[0]));
            // Orientation from the media store is in degrees and is applied as the rotation below.
            int i3 = managedQuery.getInt(managedQuery.getColumnIndex(strArr[1]));
            managedQuery.close();
            int i4 = this.size;
            Bitmap decodeSampled = decodeSampled(string, i4);
            // A missing or undecodable file gives no picture.
            if (decodeSampled == null) {
                return true;
            }
            int width = decodeSampled.getWidth();
            int height = decodeSampled.getHeight();
            // Crop a centered square whose side is the shorter dimension, then scale and rotate it.
            boolean z = height > width;
            // Offsets centre the square: a 400x300 bitmap gives x offset 50, y offset 0 and side
            // 300.
            int i5 = z ? 0 : (width - height) / 2;
            int i6 = z ? (height - width) / 2 : 0;
            if (!z) {
                width = height;
            }
            // Scale maps the square's side to size, so the output is roughly 152 by 152 before
            // rotation.
            float f = ((float) i4) / ((float) width);
            Matrix matrix = new Matrix();
            matrix.postScale(f, f);
            matrix.postRotate((float) i3);
            Bitmap createBitmap = Bitmap.createBitmap(decodeSampled, i5, i6, width, width, matrix, false);
            new StringBuilder("image! ").append(createBitmap.getWidth()).append("x").append(createBitmap.getHeight());
            // With a listener the bitmap goes to it; otherwise it is uploaded as a PNG under
            // userKey.
            if (this.listener != null) {
                this.listener.onPicked(createBitmap);
            } else {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                createBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                UploadClient.getInstance().upload(this.userKey, "profile.png", byteArrayOutputStream.toByteArray(), "image/png", new ResponseListener() {
                    @Override
                    public final void onResponse(int i, String str) {
                        new StringBuilder("UPLOAD FINISHED! status:").append(i).append(" response:").append(str);
                    }
                });
            }
        }
        return true;
    }
}
