/*
 * Checks that a terminal result reaches the CallbackContext that was current when it was
 * dispatched, even if getInstance is called again with another caller before the main looper runs.
 * Caller records only the JSONObject passed to success.
 */
package com.pax.mpos.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.pax.mpos.service.MPosMessage;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONObject;
import org.junit.Test;

/** 网页调用刷卡终端：第二个请求在第一个请求的结果送达前到来，结果仍交给第一个请求 */
public class MPosPluginHandlerTest extends BackendTestBase {

    static class Caller extends CallbackContext {
        JSONObject answer;

        @Override
        public synchronized void success(JSONObject message) {
            answer = message;
        }
    }

    @Test
    public void replyGoesToTheRequestItAnswers() throws Exception {
        Caller first = new Caller();
        Caller second = new Caller();
        // The handler is bound to the main looper, so the dispatched result is delivered only when
        // idle() runs it.
        MPosPluginHandler handler = MPosPluginHandler.getInstance(Looper.getMainLooper(), first);
        JSONObject reply = new JSONObject().put("FN", "readTerminalInfo").put("Status", "9000");
        handler.depatchEvent(MPosMessage.MSG_FUNCTION_RESULT_SUCCESS, new MPosMessage(reply));
        // The second request arrives after dispatch but before delivery, which is the ordering
        // under test.
        MPosPluginHandler.getInstance(Looper.getMainLooper(), second);
        idle();
        assertEquals(reply, first.answer);
        assertNull(second.answer);
    }
}
