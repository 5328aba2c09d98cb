// Stand-in for the premium/ads SDK's activity utilities (ads, billing, rating: not rebuilt). The
// ad hooks do nothing, no purchase is ever active, and the permission calls do the real work
// through Android's permission API.
package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.permissions.PermissionRequester;

public class ActivityUtils {

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    public static boolean hasRequiredPermissions(Context context, String[] permissions) {
        return hasPermissions(context, permissions);
    }

    public static void requestPermission(Activity activity, PermissionRequester requester, PermissionRequester.Callback onGranted) {
        requester.request(onGranted);
    }

    public static void requestMissingPermissions(Activity activity, PermissionRequester requester, PermissionRequester.Callback onGranted) {
        requestPermission(activity, requester, onGranted);
    }

    public static void onActivityCreated(Activity activity) {
    }

    public static void onActivityClosing(Activity activity) {
    }

    public static void onActivityFinishing(Activity activity) {
    }

    public static void beforeExternalActivity() {
    }

    public static void prepareForExternalActivity() {
    }

    public static void onActivitySetUp(Activity activity) {
    }

    public static void onActivityBackPressed(Activity activity) {
    }

    /** The app keeps no running workout outside the player, so there is nothing to clear. */
    public static void clearRunningSession(Activity activity) {
    }

    public static void onActivityOpened(Activity activity) {
    }

    public static void onActivityClosed(Activity activity) {
    }

    public static void onFilePickerOpening() {
    }

    public static void lockOrientation() {
    }

    public static void openScreen(Activity activity, String screen) {
    }

    /** No purchase is ever active. */
    public static boolean isPremium() {
        return PremiumHelper.getInstance() != null && PremiumHelper.getInstance().hasActivePurchase();
    }

    /** The premium offer is not rebuilt: nothing is shown. */
    public static void showUpgrade(FragmentActivity activity, String source) {
    }

    public static void contactUs(FragmentActivity activity) {
    }

    public static void showLanguageDialog(FragmentManager fragmentManager) {
    }

    public static void managePurchases(AppCompatActivity activity) {
    }

    public static void supportUs(AppCompatActivity activity) {
    }
}
