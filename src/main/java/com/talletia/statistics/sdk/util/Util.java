/*
 * Static helpers for the SDK. It counts one-character matches, reads the first account of one
 * account type as an email or phone, and checks whether a package requests a permission. It also
 * tests for an active network, produces time stamps offset by GlobalInfo.criterion, and reshapes a
 * device id string into a hex string. The account readers run only when the calling package
 * requests GET_ACCOUNTS.
 */
package com.talletia.statistics.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.comm.ConstantDefine;

import java.util.Date;
import java.util.List;

public class Util {
    public static final String EXCHANGE_TYPE = "org.zx.authenticator.ztecloud";

    /**
     * Compares one character at a time, so a del longer than one character never matches: "a;b;c"
     * with ";" gives 2, with ";b" gives 0.
     */
    public static int containSubs(String s, String del)
    {
        int result = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.subSequence(i, i + 1).equals(del)) {
                result++;
            }
        }

        return result;
    }

    /**
     * Returns the first account of the given type, or null when there is none or when the lookup
     * raises VerifyError.
     */
    private static Account getAccount(AccountManager manager)
    {
        Account account = null;
        try {
            Account[] accounts = manager.getAccountsByType("org.zx.authenticator.ztecloud");
            if (accounts.length > 0) {
                account = accounts[0];
            }
        } catch (VerifyError e) {
            // account lookup unavailable; no account
        }
        return account;
    }

    public static String getEmail(Context context)
    {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(accountManager);

        String possibleEmail = null;
        // The same account name serves both readers: a name with "@" is treated as an email, and
        // any other name as a phone.
        if ((account != null) && (account.name.contains("@"))) {
            possibleEmail = account.name;
        }
        return possibleEmail;
    }

    private static List<PackageInfo> getPermissions(Context context)
    {
        return context.getPackageManager().getInstalledPackages(4096);
    }

    public static String getPhone(Context context)
    {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(accountManager);

        String possiblePhone = null;
        if ((account != null) && (!account.name.contains("@"))) {
            possiblePhone = account.name;
        }
        return possiblePhone;
    }

    public static String getUserEmail(Context context)
    {
        String result = "";
        // Only checks that the permission is requested in the package's manifest data; returns ""
        // when it is not requested or no account qualifies.
        if (packageHasPermission(context, "android.permission.GET_ACCOUNTS")) {
            String possibleEmail = getEmail(context);
            if (possibleEmail != null) {
                result = possibleEmail;
            }
        }
        return result;
    }

    public static String getUserPhone(Context context)
    {
        String result = "";
        if (packageHasPermission(context, "android.permission.GET_ACCOUNTS")) {
            String possiblePhone = getPhone(context);
            if (possiblePhone != null) {
                result = possiblePhone;
            }
        }
        return result;
    }

    public static boolean isNetworkConnectionPresent(Context context)
    {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService("connectivity");

        if (connectMgr == null) {
            return false;
        }
        // A non-null active network is reported as present; its connected state is not examined.
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }

        return true;
    }

    /**
     * Whole seconds since the epoch minus GlobalInfo.criterion, as a decimal string: 5000 ms with
     * a criterion of 2 gives "3".
     */
    public static String offsetTime() {
        Date localDate = new Date();
        long time = localDate.getTime();
        return String.valueOf(time / 1000L - GlobalInfo.criterion);
    }

    public static boolean packageHasPermission(Context context, String permissionField)
    {
        return packageHasPermission(context, context.getApplicationContext().getPackageName(), permissionField);
    }

    public static boolean packageHasPermission(Context context, String packageName, String permissionField)
    {
        List<PackageInfo> permissions = getPermissions(context);
        for (PackageInfo pack : permissions) {
            // Scans every installed package for the one whose name matches, then checks its
            // requested permissions; packages with no requested permissions are skipped.
            if ((pack.packageName.equals(packageName)) && (pack.requestedPermissions != null)) {
                for (String someString : pack.requestedPermissions) {
                    if (someString.equals(permissionField)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A first character from a to f, either case, selects the hex branch: up to 14 characters are
     * parsed as hex and 2000000000000000000 is added. Any other first character selects the
     * decimal branch: up to 15 characters are parsed as decimal and 1000000000000000000 is added.
     * Either sum is returned in lowercase hex, so "a1" gives 161 plus the offset, which is
     * "1bc16d674ec800a1".
     */
    public static String transferDid(String orignalData) {
        String result;
        try {
            char c = orignalData.charAt(0);
            if (((c >= 'A') && (c <= 'F')) || ((c >= 'a') && (c <= 'f'))) {
                // The cut applies from length 15 upward, so a 14-character input is used whole and
                // a 15-character one loses its last character.
                result = Long.toHexString(Long.parseLong(orignalData.length() >= 15 ? orignalData.substring(0, 14) : orignalData, 16) + 2000000000000000000L);
            } else {
                result = Long.toHexString(Long.parseLong(orignalData.length() >= 16 ? orignalData.substring(0, 15) : orignalData) + 1000000000000000000L);
            }
        } catch (Exception e) {
            // Any failure, such as null, an empty string or a digit-first string holding hex
            // letters like "12ab", falls back to ConstantDefine.defualtIMEI through the decimal
            // branch.
            result = Long.toHexString(Long.parseLong(ConstantDefine.defualtIMEI) + 1000000000000000000L);
        }

        return result;
    }
}
