/*
 * Static helpers with no state of their own. Preference values live in private files opened with
 * mode 0 (MODE_PRIVATE), and the inch helpers are pure arithmetic on whole centimetres. restartApp
 * relies on Main being the task's root screen for the flags to bring back the existing instance.
 */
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
        // Throws NameNotFoundException when the package manager cannot find the package.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /** Keeps the smart timer on/off the device reported as the sent copy (file_smart_timer), so it counts as synced. */
    public static void saveTimerEnabled(Context context, String address, boolean enabled) {
        // Uses the raw address as the key prefix, with no resolveAddress step; commit writes
        // synchronously and its result is ignored.
        context.getSharedPreferences("file_smart_timer", 0).edit().putBoolean(address + "_key_send_smart_timer_status", enabled).commit();
    }

    /** The cm step that moves a distance in cm up to the next whole inch (1 in = 2.54 cm); callers clamp the result to 10..100. */
    public static int getInchStep(int cm) {
        // Example: 10 cm gives 1 (to 11, the first cm past 4 inches), and 11 cm gives 2 (5 inches
        // is 12.7 cm, rounded up to 13).
        return (int) Math.ceil((Math.floor(cm / 2.54) + 1) * 2.54) - cm;
    }

    /** The cm step that moves a distance in cm down to the previous whole inch, as the display floors the inches. */
    public static int getInchStepDown(int cm) {
        // Example: 12 cm floors to 4 inches (10.16 cm), leaving 1.84, so the step is 1 + 1 = 2 and
        // the result is 10. 16 cm leaves 0.76, so the step is 1.
        return (int) Math.floor(cm - Math.floor(cm / 2.54) * 2.54) + 1;
    }

    /** Closes the calling screen and brings the home screen back, which redraws for the device. */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, Main.class);
        // CLEAR_TOP closes every screen above an existing Main, and SINGLE_TOP delivers the intent
        // to that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // finish also removes the caller in case it was not above Main in the stack.
        activity.finish();
    }

    /** The slide remote's page (0 light, 1 music) kept in file_page_num/key_page_num; 0 if none is kept. */
    public static int getPageNumber(Context context) {
        return context.getSharedPreferences("file_page_num", 0).getInt("key_page_num", 0);
    }
}
