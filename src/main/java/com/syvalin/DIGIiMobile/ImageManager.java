package com.syvalin.DIGIiMobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves captured frames as JPEG at quality 100.
 */
public class ImageManager {
  public static boolean saveImage(
      Context context, Bitmap image, String filename)
  {
    boolean success = false;
    File directory = getPublicPictureDirectory(context);

    if (directory != null) {
      try (FileOutputStream fout = new FileOutputStream(new File(directory, filename))) {
        image.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        
        success = true;
      }
      catch (Exception error) {
      }
    }
    
    return success;
  }

  /**
   * Keeps an existing public folder, or one it can create; the last fallback is the app's private
   * "pictures" directory.
   */
  private static File getPublicPictureDirectory(Context context) {
    File directory = null;

    try {
      directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

      if (!directory.exists() && !directory.mkdirs()) {
        directory = new File("/mnt/sdcard/pictures");

        if (!directory.exists() && !directory.mkdirs()) {
          directory = context.getDir("pictures", Context.MODE_PRIVATE);
        }
      }
    }
    catch (Throwable error) {
      directory = null;
    }

    return directory;
  }

  /**
   * Unlike the method above, this has no fallback: it returns null when the directory cannot be
   * created.
   */
  private static File getExternalStoragePictureDirectory(Context context) {
    File directory = null;

    try {
      directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

      if (!directory.exists()) {
        if (!directory.mkdirs()) {
          directory = null;
        }
      }
    }
    catch (Throwable error) {
      directory = null;
    }

    return directory;
  }
}
