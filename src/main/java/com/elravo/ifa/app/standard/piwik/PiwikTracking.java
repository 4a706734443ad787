/*
 * Static helpers that send Piwik hits for screen views, custom events, purchases and app opens.
 * Each one gets the shared Tracker through getTracker, fills a new PiwikEventBuilder and sends it,
 * so no builder state carries over between calls. Extra details travel as screen-scope custom
 * variables in fixed slots.
 */
package com.elravo.ifa.app.standard.piwik;

import android.app.Activity;
import android.text.TextUtils;

import com.elravo.ifa.app.standard.IFAApplication;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.util.AppContextHolder;
import com.elravo.king.framework.util.DeviceIdUtil;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.StringUtils;

import java.util.Map;

import org.piwik.sdk.Tracker;

public class PiwikTracking {

    public static Tracker getTracker(){
        // Uses UserSession.userInfo.uid when a user is logged in, otherwise no user id. The user id and
        // dispatch interval are set again on every call.
        return IFAApplication.getInstance().getTracker().setUserId(UserSession.userInfo != null ? UserSession.userInfo.uid : null).setDispatchInterval(60L);
    }
    /**
     * Submit a Screen view event 提交屏幕浏览
     */
    public static void trackScreen(Activity context, String title) {
        Tracker tracker = getTracker();
        PiwikEventBuilder eventBuilder = new PiwikEventBuilder();
        // The hit's URL path is the activity's simple class name and its action name is the given
        // title.
        eventBuilder.setUrlPath(context.getClass().getSimpleName()).setActionName(title).send(tracker);
    }

    /**
     * Submit a custom event 提交自定义事件
     */
    public static void trackEvent(String category, String action) {
        // Empty strings and null content leave all five custom-variable slots unset, so only the
        // category and action are sent.
        trackPurchase(category, action, "", "", "", "", null);
    }

    /**
     * Submit a custom event 提交购买消费事件
     */
    public static void trackPurchase(String category, String action, String orderNo, String pordName, String productNo,
                                  String priceStr, Map<String, ?> content) {
        Tracker tracker = getTracker();
        PiwikEventBuilder eventBuilder = new PiwikEventBuilder();
        // Slots 1 to 5 hold the order number, product name, product number, price and the JSON
        // form of content; an empty value leaves its slot unset.
        if(StringUtils.isNotEmpty(orderNo)){
            eventBuilder.setCustomVariable(1, "order", orderNo);
        }

        if(StringUtils.isNotEmpty(pordName)){
            eventBuilder.setCustomVariable(2, "name", pordName);
        }

        if(StringUtils.isNotEmpty(productNo)){
            eventBuilder.setCustomVariable(3, "id", productNo);
        }

        if(StringUtils.isNotEmpty(priceStr)){
            eventBuilder.setCustomVariable(4, "amount", priceStr);
        }

        if(null != content && content.size() > 0) {
            eventBuilder.setCustomVariable(5, "content", GsonUtil.toJson2(content));
        }

        // An empty category or action is sent as an empty string.
        eventBuilder.setEvent(StringUtils.isEmpty(category) ? "" : category,
                      StringUtils.isEmpty(action) ? "" : action).send(tracker);
    }

    public static void trackAppOpen(String openCount, String openTime) {
        // Exceptions raised while building or sending are caught and printed instead of reaching
        // the caller.
        try {
            Tracker tracker = getTracker();
            PiwikEventBuilder eventBuilder = new PiwikEventBuilder();
            eventBuilder.setCustomVariable(1, "APP", "示例应用");
            String uid = null;
            // The UID slot is filled only when a user is logged in with a non-empty uid.
            if(UserSession.userInfo != null && !TextUtils.isEmpty(UserSession.userInfo.uid)){
                uid = UserSession.userInfo.uid;
            }

            if(StringUtils.isNotEmpty(uid)){
                eventBuilder.setCustomVariable(2, "UID", uid);
            }

            if(StringUtils.isNotEmpty(DeviceIdUtil.getAndroidId(AppContextHolder.getAppContext()))){
                eventBuilder.setCustomVariable(3, "deviceid", DeviceIdUtil.getAndroidId(AppContextHolder.getAppContext()));
            }

            if(StringUtils.isNotEmpty(openTime)){
                eventBuilder.setCustomVariable(4, "time", openTime);
            }

            // The event category is always empty; the open count goes out as the event action.
            eventBuilder.setEvent("", StringUtils.isEmpty(openCount) ? "" : openCount).send(tracker);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
