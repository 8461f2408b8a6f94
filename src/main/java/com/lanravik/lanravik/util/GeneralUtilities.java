package com.lanravik.lanravik.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lanravik.lanravik.R;

import java.util.Locale;

/**
 * A class that contains useful methods to perform general tasks that can be shared throughout the
 * app.
 */
public final class GeneralUtilities {
    /**
     * Shared by every caller, so a click on one screen can suppress a click on another screen
     * within the window.
     */
    private static long lastClickTime;

    /** Get the phone type string resource id from the phone type id. */
    public static int getPhoneTypeLabel(int phoneTypeId) {
        // Home, work and mobile map to their labels. Every other id, including TYPE_OTHER from
        // getPhoneTypeId, maps to other.
        int phoneTypeStringId = R.string.other;

        // look up the phone type and display appropriate label
        if (phoneTypeId == Phone.TYPE_HOME) {
            phoneTypeStringId = R.string.home;
        } else if (phoneTypeId == Phone.TYPE_WORK) {
            phoneTypeStringId = R.string.work;
        } else if (phoneTypeId == Phone.TYPE_MOBILE) {
            phoneTypeStringId = R.string.mobile;
        }

        return phoneTypeStringId;
    }

    /** Get the phone type string resource id from the phone type code. */
    public static int getPhoneTypeLabel(String phoneTypeCode) {
        // Null or empty input gives the empty label, not other.
        if (phoneTypeCode == null || phoneTypeCode.isEmpty()) {
            return R.string.empty;
        }

        int phoneTypeStringId = R.string.other;

        // look up the phone type and display appropriate label
        if (phoneTypeCode.toLowerCase(Locale.US).equals("h")) {
            phoneTypeStringId = R.string.home;
        } else if (phoneTypeCode.toLowerCase(Locale.US).equals("w")) {
            phoneTypeStringId = R.string.work;
        } else if (phoneTypeCode.toLowerCase(Locale.US).equals("m")) {
            phoneTypeStringId = R.string.mobile;
        }

        return phoneTypeStringId;
    }

    /** Get the phone type code from a phone type string. */
    public static String getPhoneTypeCode(String phoneTypeString) {
        // Matching ignores case. A null string throws NullPointerException.
        String phoneTypeCode = "O";

        // look up the phone type and return the matching code
        if (phoneTypeString.toLowerCase(Locale.US).equals("home")) {
            phoneTypeCode = "H";
        } else if (phoneTypeString.toLowerCase(Locale.US).equals("work")) {
            phoneTypeCode = "W";
        } else if (phoneTypeString.toLowerCase(Locale.US).equals("mobile")) {
            phoneTypeCode = "M";
        }

        return phoneTypeCode;
    }

    /** Get the phone type id from a phone type string. */
    public static int getPhoneTypeId(String phoneTypeString) {
        int phoneTypeId = Phone.TYPE_OTHER;

        // look up the phone type and return the matching id
        if (phoneTypeString.toLowerCase(Locale.US).equals("home")) {
            phoneTypeId = Phone.TYPE_HOME;
        } else if (phoneTypeString.toLowerCase(Locale.US).equals("work")) {
            phoneTypeId = Phone.TYPE_WORK;
        } else if (phoneTypeString.toLowerCase(Locale.US).equals("mobile")) {
            phoneTypeId = Phone.TYPE_MOBILE;
        }

        return phoneTypeId;
    }

    public static int getCallStatusLabel(String callStatusCode) {
        // Returns 0, which is not a string resource, for any unlisted code. A null code throws.
        int callStatusStringId = 0;

        if (callStatusCode.equalsIgnoreCase("A")) {
            callStatusStringId = R.string.active_calls;
        } else if (callStatusCode.equalsIgnoreCase("U")) {
            callStatusStringId = R.string.urgent;
        } else if (callStatusCode.equalsIgnoreCase("N")) {
            callStatusStringId = R.string.newly_received;
        } else if (callStatusCode.equalsIgnoreCase("P")) {
            callStatusStringId = R.string.in_progress;
        } else if (callStatusCode.equalsIgnoreCase("C")) {
            callStatusStringId = R.string.completed;
        } else if (callStatusCode.equalsIgnoreCase("S")) {
            callStatusStringId = R.string.calls_to_make;
        } else if (callStatusCode.equalsIgnoreCase("H")) {
            callStatusStringId = R.string.calls_on_hold;
        }

        return callStatusStringId;
    }

    /**
     * Prevents double-fired button clicks by setting initial time and checking for it.
     * @return  True if the global click time was recently updated, false if not.
     */
    public static boolean isDoubleClick() {
        // Uptime is not affected by wall-clock changes. The time is updated even for rejected
        // clicks, so taps every 400 ms keep being rejected.
        boolean isDoubleClick = ((SystemClock.uptimeMillis() - lastClickTime) < 500);
        lastClickTime = SystemClock.uptimeMillis();

        return isDoubleClick;
    }

    /**
     * Check the device's currently selected network connection.
     *
     * @param context   The app context to use to retrieve connectivity manager.
     * @return  True if the device is connected to a network, false otherwise.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns null when there is no default network.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Get current version name
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked so callers need no catch block, since the app's own package is
            // expected to resolve.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Get current version code
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getInitials(String name) {
        if (name == null) {
            return "";
        }

        // first remove these so they aren't included in the initials
        name = name.toUpperCase();
        name = name.replace("JR.", "");
        name = name.replace("SR.", "");
        // Example: "Mary-Ann O'Neil, Jr." becomes "MARYANN O'NEIL" after these removals and gives
        // "MO". Removing the hyphen joins the two names.
        name = name.replace("III", "");
        name = name.replace("\\", "");
        name = name.replace(",", "");
        name = name.replace("-", "");
        name = name.replace(".", "");
        name = name.replace("_", "");
        name = name.trim();
        if (name.isEmpty()) {
            return "";
        }

        // Splits on single spaces. Empty tokens from repeated spaces are skipped by the length
        // check.
        String[] words = name.split(" ");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.length() > 0) {
                String initial = word.substring(0, 1);
                // Only ASCII letters count, so a token starting with a digit or accented letter
                // adds nothing.
                if (initial.matches("[a-zA-Z]")) {
                    builder.append(initial);
                }
            }
        }

        return builder.toString();
    }

    /**
     * Checks if user password is valid
     */
    public static boolean isValidPassword(String password) {
        // Passes when the password has at least 8 characters and 3 of the 4 classes: lower, upper,
        // digit and listed symbol. "abcdefg1" fails with 2, and "Abcdefg1" passes with 3.
        int number = 0;
        if (password.length() < 8) {
            return false;
        }

        // lower
        for (char c : password.toCharArray()) {
            if (Character.isLowerCase(c)) {
                // The break counts each class at most once.
                ++number;
                break;
            }
        }

        // upper
        for (char c : password.toCharArray()) {
            if (Character.isUpperCase(c)) {
                ++number;
                break;
            }
        }

        // numeric
        for (char c : password.toCharArray()) {
            if (Character.isDigit(c)) {
                ++number;
                break;
            }
        }

        // symbols
        if (password.contains("[") || password.contains("]") ||
                password.contains("!") || password.contains("@") ||
                password.contains("#") || password.contains("$") ||
                password.contains("%") || password.contains("^") ||
                password.contains("*") || password.contains("(") ||
                password.contains(")") || password.contains("_") ||
                password.contains(",") || password.contains(".") ||
                password.contains("-")) {
            // Only the listed symbols count. Characters such as "&" or "+" add nothing.
            ++number;
        }

        // need at least 3
        if (number < 3) {
            return false;
        }

        return true;
    }
}
