/*
 * Asks FormatUtils for a chooser intent and, when one is returned, starts it with read permission
 * on the file link so the receiving app can open the attachment.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a file through the apps that can send it.
 */
public class SessionShareController {

    public static void shareFile(Context context, String subject, String message, String[] emails, Uri fileUri) {
        Intent chooser = FormatUtils.createShareIntent(context, subject, message, emails, fileUri);
        if (chooser != null) {
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(chooser);
        }
    }
}
