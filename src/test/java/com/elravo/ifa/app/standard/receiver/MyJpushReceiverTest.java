/*
 * Calls the push receiver directly with hand-built intents and checks which activity the
 * application is asked to start. An opened notification carries a JSON extra whose user_tab picks
 * the deep link; a notification that is only received must start nothing.
 */
package com.elravo.ifa.app.standard.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elravo.ifa.app.standard.BackendTestBase;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 推送通知被点开：user_tab 1/2 打开“我的投资”/“产品”页的 deep link */
public class MyJpushReceiverTest extends BackendTestBase {

    private static Intent open(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        // The JSON goes in EXTRA_EXTRA, which carries the user_tab value.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra);
        new MyJpushReceiver().onReceive(app, push);
        // The activity is read from the application's shadow because the receiver is given the
        // application as its context; each call removes the intent it returns.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationDeepLinksToItsTab() {
        Intent invest = open("{\"user_tab\":\"1\"}");
        assertEquals(Intent.ACTION_VIEW, invest.getAction());
        // user_tab "1" maps to the invest page and "2" to the product page, both as ACTION_VIEW on
        // the ifastd scheme.
        assertEquals("ifastd://home?page=invest", invest.getDataString());
        assertEquals("ifastd://home?page=product", open("{\"user_tab\":\"2\"}").getDataString());
    }

    @Test
    public void receivedNotificationOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the action differs from the opened case, and a notification id is given instead of
        // a JSON extra.
        new MyJpushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
