/*
 * Persists app settings in the default SharedPreferences through null-guarded typed setters and
 * getters, and builds named accessors on top of them. The "sd" value goes through a lazily built
 * DesCipher and is stored as hex, falling back to plain text when encryption fails. The per-phone
 * accessors add the MD5 of the stored login phone to their key, so they read and write a different
 * set of entries for each login phone.
 */
package com.elravo.king.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elravo.ifa.app.standard.UserSession;

public class AppPrefs {
    /**
     * Built on the first setSd or getSd call from the MD5 of UserSession.cipherSeed, then reused
     * by both methods; cipherKey is overwritten with that digest string at the same time.
     */
    private static DesCipher cipher = null;
    private static String cipherKey = "ifa";

    // ── Generic accessors ──

    public static void setInt(Context context, String key, int value) {
        // A null context or key makes the write a silent no-op.
        if (context == null || key == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit() writes synchronously before returning; its success flag is ignored here.
        editor.commit();
    }

    public static void setString(Context context, String key, String value) {
        // A null value is skipped rather than stored, so setting null leaves any earlier value in
        // place.
        if (context == null || key == null || value == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        if (context == null || key == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getInt2(Context context, String key, int defaultValue) {
        // Returns -1, not defaultValue, when context or key is null.
        if (context == null || key == null) {
            return -1;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, defaultValue);
    }

    public static String getString2(Context context, String key, String defaultValue) {
        // Returns "" when any argument is null, including a null defaultValue.
        if (context == null || key == null || defaultValue == null) {
            return "";
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, defaultValue);
    }

    public static boolean getBoolean2(Context context, String key, boolean defaultValue) {
        if (context == null || key == null) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defaultValue);
    }

    // ── User session ──

    public static void setNeedUserInfoAndStatus(Context context, boolean need) {
        // Key strings are what is persisted, so renaming one makes values already stored under the
        // old spelling unreachable.
        setBoolean(context, "needuserinfoandstaus", need);
    }

    public static boolean isNeedUserInfoAndStatus(Context context) {
        return getBoolean2(context, "needuserinfoandstaus", false);
    }

    public static void setUserInfo(Context context, String userInfo) {
        setString(context, "userinfo", userInfo);
    }

    public static String getUserInfo(Context context) {
        return getString2(context, "userinfo", "");
    }

    // Stored DES-encrypted; falls back to the plain value if encryption fails
    public static void setSd(Context context, String sd) {
        // A null or empty value is stored as "" without encryption, so getSd's empty check returns
        // "" for it without decrypting.
        if (StringUtils.isEmpty(sd)) {
            setString(context, "sd", "");
        } else {
            try {
                if (cipher == null) {
                    cipherKey = Md5Util.md5(UserSession.cipherSeed);
                    cipher = new DesCipher(cipherKey);
                }
                // encrypt returns the ciphertext as hex text, which is what getSd later feeds to
                // decrypt.
                setString(context, "sd", cipher.encrypt(sd));
            } catch (Exception e) {
                e.printStackTrace();
                // If the cipher can't be built or encryption fails, the plain value is stored;
                // getSd copes with this through its own fallback.
                setString(context, "sd", sd);
            }
        }
    }

    public static String getSd(Context context) {
        String sd = getString2(context, "sd", "");
        if (StringUtils.isEmpty(sd)) {
            return "";
        }
        try {
            if (cipher == null) {
                cipherKey = Md5Util.md5(UserSession.cipherSeed);
                cipher = new DesCipher(cipherKey);
            }
            return cipher.decrypt(sd);
        } catch (Exception e) {
            e.printStackTrace();
            // Any stored value that can't be decrypted, such as a plain value written by setSd's
            // fallback, is returned exactly as stored.
            return sd;
        }
    }

    // ── Per-phone keyed storage ──

    public static void setLoginPhone(Context context, String phone) {
        setString(context, "login_phone", phone);
    }

    public static String getLoginPhone(Context context) {
        return getString2(context, "login_phone", "");
    }

    public static void setStatusForPhone(Context context, String status) {
        // The key is a fixed prefix plus the MD5 of the current login phone, so setLoginPhone must
        // run first; changing the phone later points these accessors at another account's entries.
        setString(context, "user_staus_" + Md5Util.md5(getLoginPhone(context)), status);
    }

    public static String getStatusForPhone(Context context) {
        return getString2(context, "user_staus_" + Md5Util.md5(getLoginPhone(context)), "");
    }

    public static void setInvestorSelfForPhone(Context context, String value) {
        setString(context, "user_investorself_" + Md5Util.md5(getLoginPhone(context)), value);
    }

    public static String getInvestorSelfForPhone(Context context) {
        return getString2(context, "user_investorself_" + Md5Util.md5(getLoginPhone(context)), "");
    }

    public static void setGpForPhone(Context context, String value) {
        setString(context, "g_p_" + Md5Util.md5(getLoginPhone(context)), value);
    }

    public static String getGpForPhone(Context context) {
        return getString2(context, "g_p_" + Md5Util.md5(getLoginPhone(context)), "");
    }

    public static void setSearchForPhone(Context context, String value) {
        setString(context, "user_search_" + Md5Util.md5(getLoginPhone(context)), value);
    }

    public static String getSearchForPhone(Context context) {
        return getString2(context, "user_search_" + Md5Util.md5(getLoginPhone(context)), "");
    }

    public static void setUnpayForPhone(Context context, String value) {
        setString(context, "user_unpay_" + Md5Util.md5(getLoginPhone(context)), value);
    }

    public static boolean hasLoginPhone(Context context) {
        String phone = getLoginPhone(context);
        // A phone made only of whitespace counts as absent.
        return phone != null && phone.trim().length() != 0;
    }

    public static boolean hasSd(Context context) {
        // Goes through getSd, so a stored value is decrypted before the emptiness check.
        String sd = getSd(context);
        return sd != null && sd.trim().length() != 0;
    }

    public static boolean hasUserInfo(Context context) {
        String info = getUserInfo(context);
        return info != null && info.trim().length() != 0;
    }

    public static boolean hasGpForPhone(Context context) {
        String gp = getGpForPhone(context);
        return gp != null && gp.trim().length() != 0;
    }

    // ── Version management ──

    public static void setExistVersion(Context context, int version) {
        setInt(context, "existversion", version);
    }

    public static int getExistVersion(Context context) {
        // Returns 0 when nothing has been stored yet.
        return getInt2(context, "existversion", 0);
    }

    public static void setUpdateVersion(Context context, String version) {
        setString(context, "updateversion", version);
    }

    public static String getUpdateVersion(Context context) {
        return getString2(context, "updateversion", "");
    }

    public static void setUnforceUpdateVersion(Context context, String version) {
        setString(context, "unforceupdateversion", version);
    }

    public static String getUnforceUpdateVersion(Context context) {
        return getString2(context, "unforceupdateversion", "");
    }

    public static String getSilentUpdateVersion(Context context) {
        return getString2(context, "silentupdateversion", "");
    }

    public static void setSilentUpdateVersion(Context context, String version) {
        setString(context, "silentupdateversion", version);
    }

    // ── Feature preferences ──

    public static void setGvet(Context context, int value) {
        // Same as setInt with a fixed key, but only the context is checked.
        if (context == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("gvet", value);
        editor.commit();
    }

    public static int getGvet(Context context) {
        if (context == null) {
            // 5 is the default both for a null context and for a key that was never written.
            return 5;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("gvet", 5);
    }

    public static void setStudioIconSmall(Context context, String value) {
        setString(context, "studioIconSmall", value);
    }

    public static void setStudioIconMedium(Context context, String value) {
        setString(context, "studioIconMedium", value);
    }

    public static void setStudioIconBig(Context context, String value) {
        setString(context, "studioIconBig", value);
    }
}
