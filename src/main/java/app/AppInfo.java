/*
 * Fills static fields with facts about the installed package and the device, for other code to
 * read after init. The fields stay null or zero until init runs, and a failure part way through
 * leaves the rest unset. init also builds a user-agent string from the platform, OS release,
 * maker, model, package name and version.
 */
package app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.rustybrick.util.RBLog;

import java.util.Locale;

import app.util.CommonUtils;

public final class AppInfo {

    public static String platform;
    public static String packageName;
    public static int versionCode;
    public static String versionName;
    public static String appLabel;
    public static String userAgent;
    public static Integer webViewVersion;

    public static void init(Context context) {
        try {
            try {
                // If the WebView package is missing or the lookup throws, webViewVersion is null;
                // the rest of init still runs.
                AppInfo.webViewVersion = context.getPackageManager().getPackageInfo("com.google.android.webview", 0).versionCode;
            } catch (Exception e) {
                AppInfo.webViewVersion = null;
            }

            AppInfo.packageName = context.getApplicationContext().getPackageName();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(AppInfo.packageName, 0);
            AppInfo.versionCode = pInfo.versionCode;
            AppInfo.versionName = pInfo.versionName;
            AppInfo.appLabel = pInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            AppInfo.platform = "Android";

            String platform = AppInfo.platform;
            if (!TextUtils.isEmpty(Build.VERSION.BASE_OS)) {
                // BASE_OS is appended only when it is non-empty and differs from the plain
                // platform name.
                if (!CommonUtils.equalsNullSafe(platform, Build.VERSION.BASE_OS)) {
                    platform = "Android " + Build.VERSION.BASE_OS;
                }
            }
            // For example, release "14", version name "2.1" and version code 42 give "Android 14
            // <maker> <model> <package> 2.1(42)".
            AppInfo.userAgent = String.format(Locale.US,
                    "%s %s %s %s %s %s(%d)", platform, Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, packageName, versionName, versionCode);
            // Every occurrence is replaced anywhere in the string, including inside the model or
            // package name.
            if (userAgent.contains("Google")){
                userAgent = userAgent.replace("Google","Ggl");
            }
        } catch (Exception e) {
            // Any failure after the WebView lookup is reported, and the fields set before it keep
            // their values.
            RBLog.report(e, true);
        }
    }
}
