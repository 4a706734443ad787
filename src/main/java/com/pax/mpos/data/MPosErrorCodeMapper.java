/*
 * Maps two-byte status codes to readable descriptions. The constants are grouped by high byte:
 * 0x90 for success, 0xd0 for the terminal link and activation, 0xc0 for the server, 0xa0 and 0xb0
 * for application faults, and 0x9F for callback requests. getErrDescByErrCode resolves any of them
 * through the error map held by MPosConfig and builds a fallback message when no text is
 * configured.
 */
package com.pax.mpos.data;

import com.pax.mpos.config.MPosConfig;
import com.pax.mpos.util.Utils;

/**
 * Every constant is cast to short because literals such as 0x9000 (36864) exceed Short.MAX_VALUE,
 * so SW_SUCC_PROC is stored as -28672 and every code here is negative. Compare them with ==
 * against short values, since an int literal like 0x9000 never equals the stored short.
 */
public class MPosErrorCodeMapper {

    // success
    public static final short SW_SUCC_PROC = (short) 0x9000;

    // connection error
    public static final short ERROR_TERMINAL_COMM = (short) 0xd002;
    public static final short ERROR_TERMINAL_CONN = (short) 0xd001;
    public static final short ERROR_TERMINAL_DATA = (short) 0xd003;
    public static final short ERROR_TERMINAL_STATUS = (short) 0xd004;

    /**
     * Activation and update codes share the 0xd0 high byte with the terminal link errors, so a
     * high-byte check alone cannot tell these two kinds apart.
     */
    public static final short ERROR_NEED_ACITVE = (short) 0xd005;
    public static final short ERROR_NOTNEED_ACTIVE = (short) 0xd006;
    public static final short ERROR_NEED_UPDATEAPP = (short) 0xd007;

    // server/wireless error
    public static final short ERROR_POSP_COMM = (short) 0xc002;
    public static final short ERROR_POSP_CONN = (short) 0xc001;
    public static final short ERROR_POSP_DATA = (short) 0xc003;
    public static final short ERROR_POSP_HTTP = (short) 0xc005;
    public static final short ERROR_POSP_RESPONSE = (short) 0xc004;

    // private application error
    public static final short ERROR_APP_DOWNLOAD = (short) 0xb008;
    public static final short ERROR_APP_NOTEXIST = (short) 0xb005;
    public static final short ERROR_JSON_ARGS = (short) 0xa003;
    public static final short ERROR_JSON_CALLBACKABORT = (short) 0xa005;
    public static final short ERROR_JSON_DATA = (short) 0xa001;
    public static final short ERROR_JSON_FUNC = (short) 0xa002;
    public static final short ERROR_JSON_VALUE = (short) 0xa004;
    public static final short ERROR_MANDA_FIELD = (short) 0xb004;
    public static final short ERROR_PRIVATE_FIELD = (short) 0xb009;
    public static final short ERROR_READFILE = (short) 0xb006;
    public static final short ERROR_SYSTEM_EXCEPTION = (short) 0xb001;
    public static final short ERROR_TRANS_TYPE = (short) 0xb003;
    public static final short ERROR_UNKNOW_CMD = (short) 0xb002;
    public static final short ERROR_WRITEFILE = (short) 0xb007;

    // callback requests to APP
    public static final short SW_CB_ACQAUTH_REQ = (short) 0x9F25;
    /**
     * Callback codes also go through getErrDescByErrCode, so one without a map entry gets the
     * unknown-error fallback like any failure.
     */
    public static final short SW_CB_CHECKLASTTX_REQ = (short) 0x9F4B;
    public static final short SW_CB_COMMON_TRANS_REQ = (short) 0x9F92;
    public static final short SW_CB_DEVAUTH_REQ = (short) 0x9F24;
    public static final short SW_CB_DUPTXUPLOAD_REQ = (short) 0x9F7A;
    public static final short SW_CB_EMVDL_REQ = (short) 0x9F34;
    public static final short SW_CB_INPUTID = (short) 0x9F54;
    public static final short SW_CB_INPUTPIN = (short) 0x9F52;
    public static final short SW_CB_LOGON_REQ = (short) 0x9F32;
    public static final short SW_CB_NOTICEICTX_REQ = (short) 0x9F49;
    public static final short SW_CB_OFFLINETXUPLOAD_REQ = (short) 0x9F76;
    public static final short SW_CB_ONLINEPROC = (short) 0x9F53;
    public static final short SW_CB_SELECTAPP = (short) 0x9F51;
    public static final short SW_CB_SETTLEMENT_REQ = (short) 0x9F78;
    public static final short SW_CB_SIGUPLOAD_REQ = (short) 0x9F4D;
    public static final short SW_CB_TRANSDL_REQ = (short) 0x9F36;

    /**
     * The lookup boxes errCode to a Short, so only Short keys in the error map can match; an
     * Integer key with the same number never equals it.
     */
    public static String getErrDescByErrCode(short errCode) {
        String retDesc = MPosConfig.getInstance(null).getErrorMap().get(errCode);
        // A missing entry and an empty description are handled alike, so a configured blank text
        // still yields the fallback.
        if (retDesc == null || retDesc.length() <= 0) {
            byte[] errCodeBytes = new byte[2];
            Utils.short2ByteArray(errCode, errCodeBytes, 0);
            // The fallback reads "unknown error, error code" followed by the two code bytes as
            // rendered by Utils.bcd2Str.
            retDesc = "未知错误!错误码:[" + Utils.bcd2Str(errCodeBytes) + "]";
        }
        return retDesc;
    }
}
