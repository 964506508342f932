/*
 * Static helpers for layout frames, rounded backgrounds, pressed text colours, text width, file
 * extensions, web loading, activity launching and app exit, plus queries for the phone's Wi-Fi
 * name and navigation bar. The only shared state is the static toast. showToast and exitApp
 * release it first, so these helpers hold at most one toast at a time.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/** Small view, screen and navigation helpers shared by the screens. */
public class ViewUtils {
    // The toast on screen, so a new one replaces it instead of queueing behind it.
    static Toast toast = null;

    // Pixel frame inside a FrameLayout; w or h of -1 is MATCH_PARENT.
    public static void setFrame(double x, double y, double w, double h, View view) {
        // The casts truncate toward zero, so 10.7 becomes 10; -1 passes through as MATCH_PARENT
        // and -2 as WRAP_CONTENT.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) w, (int) h);
        lp.leftMargin = (int) x;
        lp.topMargin = (int) y;
        view.setLayoutParams(lp);
    }

    public static void setRoundBg(int fillColor, int strokeW, int strokeColor, float radius, View view) {
        // Uses the same radius for both axes of all four corners.
        setRoundBg(fillColor, strokeW, strokeColor, new float[]{radius, radius, radius, radius,
                radius, radius, radius, radius}, view);
    }

    // radii: x/y pairs for top-left, top-right, bottom-right, bottom-left
    public static void setRoundBg(int fillColor, int strokeW, int strokeColor, float[] radii, View view) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(fillColor);
        bg.setStroke(strokeW, strokeColor);
        bg.setCornerRadii(radii);
        view.setBackground(bg);
    }

    // Normal colour, and the other while pressed.
    public static void setTextColors(Context context, TextView view, int normal, int pressed) {
        // Order matters: the first matching state set wins, and the empty set matches every state,
        // so it has to come last.
        view.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressed, normal}));
    }

    // Width of the view's text at its current text size.
    public static float getTextWidth(TextView view) {
        // Uses the view's paint, so text size and typeface are counted but padding is not.
        return view.getPaint().measureText(view.getText().toString());
    }

    public static boolean hasExtension(String name, String... exts) {
        // The root locale keeps lower-casing the same on every device; e.g. PHOTO.JPG matches jpg.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : exts) {
            // The dot is required, so a file named just "jpg" does not match.
            if (lower.endsWith("." + ext)) return true;
        }
        return false;
    }

    public static void loadUrl(WebView webView, String url, WebViewClient client) {
        webView.setWebViewClient(client);
        webView.loadUrl(url);
    }

    public static void openActivity(Activity activity, Class<?> cls, Bundle extras) {
        activity.startActivity(makeIntent(activity, cls, extras));
    }

    public static void openActivity(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
        activity.startActivityForResult(makeIntent(activity, cls, extras), requestCode);
    }

    /**
     * With null extras the activity is launched without extras.
     */
    static Intent makeIntent(Activity activity, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    // This app's page in the system settings (where a refused permission can be granted).
    public static void openAppSettings(Activity activity) {
        // The package URI selects this app's details page.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static void showToast(Context context, String msg) {
        release();
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    // Drops the toast (and the context it holds).
    public static void release() {
        if (toast != null) {
            // cancel hides the toast at once, whether it is showing or still waiting.
            toast.cancel();
            toast = null;
        }
    }

    // Ends the app's process, so the next launch is a fresh app start.
    public static void exitApp() {
        release();
        Process.killProcess(Process.myPid());
    }

    // SSID of the Wi-Fi the phone is on, without quotes; "" when there is none or it is unknown.
    public static String getWifiName(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // A missing connection info and the unknown-SSID marker both give "".
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        // Named networks are reported in quotes. The length check keeps a lone quote character,
        // which passes both end checks, from reaching substring(1, 0).
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        // Looks up the framework resource by name; id 0 means the device does not define it, and
        // the answer is then false.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    public static float getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // Pixel size of the framework's navigation bar dimension, or 0 when it is not defined,
        // returned as a float.
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
