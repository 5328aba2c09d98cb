package app.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.github.mikephil.charting.charts.LineChart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a chart as a picture, with the screen's title and the period it covers as its text.
 */
public class ShareHelper {
    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public static class ShareRequest {
        private final String text;

        /**
         * @param dateRange the period the chart covers, or null
         */
        public ShareRequest(Activity activity, String dateRange) {
            text = dateRange == null ? activity.getTitle().toString() : activity.getTitle() + " (" + dateRange + ")";
        }
    }

    /**
     * Saves what the container shows, the chart among it, as a picture and offers it to the apps
     * that take one.
     * @return false if the picture could not be written
     */
    public boolean share(LineChart chart, ShareRequest request, View container) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, container.getWidth()), Math.max(1, container.getHeight()), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "chart.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, request.text)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getTitle()));
        return true;
    }
}
