/*
 * Loads an image from a content URI as a reduced, upright bitmap and can encode it as PNG bytes.
 * compressImage calls openImage, which reads the size first, decodes with a sample size from
 * getScaleFactor, then passes the bitmap to rotateImage. rotateImage reads the EXIF orientation
 * from the file path that FileUtils resolves and hands the angle to rotate.
 */
package com.melmeren.empowernetworking.utils.image_utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

  /**
   * Decodes the image downsampled toward 300 px and turned upright by its EXIF orientation.
   * Returns null if the image cannot be decoded; when its orientation cannot be read, it is
   * returned as decoded.
   */
  public static Bitmap openImage(Activity activity, Uri imageUri) {
    Bitmap bm = null;
    try {
      BitmapFactory.Options bmOptions = new BitmapFactory.Options();
      bmOptions.inJustDecodeBounds = true;
      InputStream in = activity.getContentResolver().openInputStream(imageUri);
      // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns no
      // pixels.
      BitmapFactory.decodeStream(in, null, bmOptions);
      in.close();
      bmOptions.inJustDecodeBounds = false;
      bmOptions.inSampleSize = getScaleFactor(bmOptions);
      bmOptions.inPurgeable = true;
      in = activity.getContentResolver().openInputStream(imageUri);
      // The bounds pass consumed the first stream, so a freshly opened one is decoded here.
      bm = BitmapFactory.decodeStream(in, null, bmOptions);
      in.close();
      bm = rotateImage(activity, imageUri, bm);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bm;
  }

  private static Bitmap rotateImage(Activity activity, Uri imageUri, Bitmap bm) throws IOException {
    String fileName = FileUtils.getPath(activity, imageUri);
    ExifInterface exif = new ExifInterface(fileName);
    String rotation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
    // Images without an orientation tag are left as they are
    if ("6".equalsIgnoreCase(rotation)) {
      bm = rotate(bm, 90);
    } else if ("8".equalsIgnoreCase(rotation)) {
      bm = rotate(bm, 270);
    } else if ("3".equalsIgnoreCase(rotation)) {
      bm = rotate(bm, 180);
    }
    return bm;
  }

  /**
   * Uses the smaller ratio so the shorter side stays near 300 px or more, e.g. 4000x3000 gives
   * min(13, 10) = 10, which the decoder rounds down to a power of two, 8. Images under 300 px on a
   * side give 0, decoded at full size.
   */
  private static int getScaleFactor(BitmapFactory.Options bmOptions) {
    final int REQUIRED_WIDTH = 300;
    final int REQUIRED_HEIGHT = 300;

    final int width = bmOptions.outWidth;
    final int height = bmOptions.outHeight;

    int widthScale = width / REQUIRED_WIDTH;
    int heightScale = height / REQUIRED_HEIGHT;

    return Math.min(widthScale, heightScale);
  }

  public static Bitmap rotate(Bitmap bitmap, int degree) {
    Matrix mtx = new Matrix();
    mtx.postRotate(degree);

    // For 90 or 270 degrees the result has width and height swapped.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
  }

  public static ByteArrayOutputStream compressBitmap(Bitmap bm) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // PNG is lossless, so the quality argument 90 has no effect.
    bm.compress(Bitmap.CompressFormat.PNG, 90, out);
    return out;
  }

  public static ByteArrayOutputStream compressImage(Activity activity, Uri imageUri) {
    Bitmap bm = openImage(activity, imageUri);
    // Null when the image could not be opened.
    return bm != null ? compressBitmap(bm) : null;
  }
}
