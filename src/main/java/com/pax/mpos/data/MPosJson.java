/*
 * Wraps a JSONObject envelope that names a function under FN, may carry a return code under
 * retCode and a description under desc, and holds the call arguments as a nested object under
 * Args. Constructors build the envelope and getters read the name and arguments. The add and
 * remove methods edit the Args object and store it back. Every read or write that throws is logged
 * and becomes a null result. When the envelope itself is null, the getters return null and the
 * editors do nothing.
 */
package com.pax.mpos.data;

import android.util.Log;

import com.pax.mpos.util.Utils;

import org.json.JSONObject;

public class MPosJson {

    private static final String TAG = "MPosJson";

    /**
     * Null until a building constructor succeeds or setJson is called; the no-argument constructor
     * leaves it null, so such an instance needs setJson before any other call has an effect.
     */
    private JSONObject data = null;

    public MPosJson() {
    }

    /**
     * If a put throws, data stays null and the instance behaves as empty from then on.
     */
    public MPosJson(String funName) {
        JSONObject json = new JSONObject();
        try {
            json.put(MPosJsonConstants.FUNCTION_NAME, funName);
            data = json;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    public MPosJson(String funName, JSONObject args) {
        JSONObject json = new JSONObject();
        try {
            json.put(MPosJsonConstants.FUNCTION_NAME, funName);
            json.put(MPosJsonConstants.FUNCTION_ARGS, args);
            data = json;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * The code is stored as text: the short is split into two bytes by Utils.short2ByteArray and
     * rendered by Utils.bcd2Str, so retCode holds a string, not a JSON number.
     */
    public MPosJson(String funName, short retCode, String retDesc) {
        JSONObject json = new JSONObject();
        try {
            json.put(MPosJsonConstants.FUNCTION_NAME, funName);
            byte[] retCodeBytes = new byte[2];
            Utils.short2ByteArray(retCode, retCodeBytes, 0);
            json.put(MPosJsonConstants.FUNCTION_RETCODE, Utils.bcd2Str(retCodeBytes));
            json.put(MPosJsonConstants.FUNCTION_RETDESC, retDesc);
            data = json;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    public MPosJson(String funName, short retCode, String retDesc, JSONObject args) {
        JSONObject json = new JSONObject();
        try {
            json.put(MPosJsonConstants.FUNCTION_NAME, funName);
            byte[] retCodeBytes = new byte[2];
            Utils.short2ByteArray(retCode, retCodeBytes, 0);
            json.put(MPosJsonConstants.FUNCTION_RETCODE, Utils.bcd2Str(retCodeBytes));
            json.put(MPosJsonConstants.FUNCTION_RETDESC, retDesc);
            json.put(MPosJsonConstants.FUNCTION_ARGS, args);
            data = json;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Adopts the given object without copying it, so later edits through this wrapper also change
     * the caller's object.
     */
    public MPosJson(JSONObject data) {
        this.data = data;
    }

    /**
     * Returns the Args object after the put, since JSONObject.put returns the object it was called
     * on. Returns null when data is null or the put throws, for example with a null key or a
     * non-finite number.
     */
    public JSONObject addArgToArgs(String key, Object args) {
        JSONObject retObj = null;
        if (data != null) {
            JSONObject tmp = getFunctionArgs();
            if (tmp == null) {
                tmp = new JSONObject();
            }
            try {
                JSONObject putObj = tmp.put(key, args);
                // Reattaching tmp is what links a freshly created Args object into data; when Args
                // already existed, tmp is that same object and is simply stored again.
                data.remove(MPosJsonConstants.FUNCTION_ARGS);
                data.put(MPosJsonConstants.FUNCTION_ARGS, tmp);
                retObj = putObj;
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
        return retObj;
    }

    /**
     * Follows the same steps as the Object overload; calls with a String value bind to this one at
     * compile time.
     */
    public JSONObject addArgToArgs(String key, String args) {
        JSONObject retObj = null;
        if (data != null) {
            JSONObject tmp = getFunctionArgs();
            if (tmp == null) {
                tmp = new JSONObject();
            }
            try {
                JSONObject putObj = tmp.put(key, args);
                data.remove(MPosJsonConstants.FUNCTION_ARGS);
                data.put(MPosJsonConstants.FUNCTION_ARGS, tmp);
                retObj = putObj;
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
        return retObj;
    }

    /**
     * Produces compact JSON with no indentation, or null when there is no envelope.
     */
    public String formateToString() {
        String retStr = null;
        if (data == null) {
            retStr = null;
        } else {
            retStr = data.toString();
        }
        return retStr;
    }

    /**
     * getJSONObject throws when Args is absent or is not an object, so null here means no data, no
     * Args, or Args of the wrong type.
     */
    public JSONObject getFunctionArgs() {
        JSONObject retObj = null;
        if (data != null) {
            try {
                retObj = data.getJSONObject(MPosJsonConstants.FUNCTION_ARGS);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
        return retObj;
    }

    public String getFunctionName() {
        String retStr = null;
        if (data != null) {
            try {
                retStr = data.getString(MPosJsonConstants.FUNCTION_NAME);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
        return retStr;
    }

    /**
     * Returns the live object, not a copy, so edits to it change this envelope.
     */
    public JSONObject getJson() {
        return data;
    }

    public Object getObjectFromArgs(String key) {
        JSONObject tmp = getFunctionArgs();
        Object retStr = null;
        if (tmp != null) {
            try {
                retStr = tmp.get(key);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
        return retStr;
    }

    /**
     * getString turns a non-string value such as a number into its text; a missing key throws and
     * gives null.
     */
    public String getStringFromArgs(String key) {
        JSONObject tmp = getFunctionArgs();
        String retStr = null;
        if (tmp != null) {
            try {
                retStr = tmp.getString(key);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
        return retStr;
    }

    /**
     * Returns the removed value, or null when the key was absent, data is null or there is no Args
     * object. Unlike addArgToArgs, it never creates Args.
     */
    public Object removeArgFromArgs(String key) {
        Object retObj = null;
        if (data != null) {
            JSONObject tmp = getFunctionArgs();
            if (tmp != null) {
                try {
                    Object removeObj = tmp.remove(key);
                    data.remove(MPosJsonConstants.FUNCTION_ARGS);
                    data.put(MPosJsonConstants.FUNCTION_ARGS, tmp);
                    retObj = removeObj;
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        }
        return retObj;
    }

    public void setJson(JSONObject json) {
        this.data = json;
    }

}
