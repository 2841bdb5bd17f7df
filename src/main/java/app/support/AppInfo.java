package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalratix.av.dtacontroller.Activity.Main;

/**
 * App-wide helpers that the screens share: the app's version name, and the return to the home
 * screen once a live device has replaced the demo or a model of the other family.
 */
public class AppInfo {

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /** Closes the calling screen and brings the home screen back, which redraws for the device. */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
