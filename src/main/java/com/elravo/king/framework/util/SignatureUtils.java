/*
 * Returns the MD5 of the app's first signing certificate. getAppSignatureHash asks
 * getPackageSignatures for its own package and hashes sigs[0]. The result is null when the name is
 * empty, the package isn't found or no signatures come back.
 */
package com.elravo.king.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class SignatureUtils {

    public static String getAppSignatureHash(Context context) {
        String pkgName = context.getPackageName();
        Signature[] sigs = getPackageSignatures(context, pkgName);

        String sigHash = null;
        if (sigs != null && sigs.length != 0) {
            sigHash = Md5Util.md5(sigs[0].toByteArray());
        }
        return sigHash;
    }

    public static Signature[] getPackageSignatures(Context context, String packageName) {
        Signature[] sigs = null;

        if (packageName != null && packageName.length() != 0) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = null;

            try {
                // 64 is the value of PackageManager.GET_SIGNATURES, which makes
                // PackageInfo.signatures filled in.
                pinfo = pm.getPackageInfo(packageName, 64);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }

            if (pinfo != null) {
                sigs = pinfo.signatures;
            }
            return sigs;
        } else {
            return null;
        }
    }
}
