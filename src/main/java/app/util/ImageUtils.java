package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Loads exercise pictures into image views and makes the files that the camera writes.
 */
public class ImageUtils {

    /**
     * Shows the picture at uri, decoded at no more than the given size (-1 leaves a side free).
     * @return false if there is no picture or it could not be read
     */
    public static boolean loadImage(Context context, ImageView imageView, int width, int height, Uri uri) {
        if (uri == null)
            return false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            options.inSampleSize = 1;
            while ((width > 0 && options.outWidth / (options.inSampleSize * 2) >= width)
                    || (height > 0 && options.outHeight / (options.inSampleSize * 2) >= height))
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(context, uri, options);
            if (bitmap == null)
                return false;
            imageView.setImageBitmap(bitmap);
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    public static boolean loadPicture(Context context, ImageView imageView, int height, int width, Uri uri) {
        return loadImage(context, imageView, width, height, uri);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Creates an empty file for a new photo in the app's pictures directory.
     * @return the file, or null if it could not be created
     */
    public static File createImageFile(Context context) {
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        try {
            return File.createTempFile(name, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            return null;
        }
    }
}
