/*
 * Keeps a process-wide stack of activities in a static field behind a single instance, so screens
 * can be found, removed, or all finished before the process exits. addActivity must run before any
 * other method, because only addActivity creates the stack. findActivity, removeActivity,
 * removeActivitiesOfClass and finishAll use the stack without a null check, while getTopActivity
 * throws on null.
 */
package com.elravo.king.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravo.ifa.app.standard.service.RotateService;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity管理器 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public final class AppManager {
    private static Stack<Activity> activities;
    
    private static final AppManager instance = new AppManager();
    
    private AppManager() {
    }
    
    /**
     * 单一实例
     */
    public static AppManager getInstance() {
        return instance;
    }
    
    /**
     * Returns the earliest-added activity whose exact runtime class equals cls. Subclasses do not
     * match, and null means no match.
     */
    public Activity findActivity(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }
    
    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        activities.add(activity);
    }

    
    /**
     * 停止服务，结束所有Activity并退出应用
     */
    public void exitApp(Context context) {
        // Any exception while stopping the service or finishing screens still ends the process,
        // with exit status -1 instead of 0.
        try {
            context.stopService(new Intent(context, RotateService.class));
            finishAll();
            Runtime.getRuntime().exit(0);
        } catch (Exception e) {
            Runtime.getRuntime().exit(-1);
        }
    }
    
    /**
     * 获取目前栈顶的Activity
     */
    public Activity getTopActivity() {
        if (activities == null) {
            throw new NullPointerException(
                    "Activity stack is Null,your Activity must extend KJActivity");
        }
        Activity activity = null;
        if (!activities.isEmpty()) {
            // lastElement is the most recently added activity; an empty stack yields null instead
            // of throwing.
            activity = activities.lastElement();
        }
        return activity;
    }
    
    /**
     * 从堆栈移除指定的Activity
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
        }
    }
    
    /**
     * 从堆栈移除指定类名的Activity
     */
    public void removeActivitiesOfClass(Class<?> cls) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                iterator.remove();
            }
        }
    }
    
    /**
     * 结束所有Activity
     */
    public void finishAll() {
        // finish is called on a separate copy holding only the non-null entries, and the shared
        // stack is emptied afterwards whatever the copy contained.
        Stack<Activity> tempActivities = new Stack<Activity>();
        int n = activities.size();
        for (int i = 0; i < n; i++) {
            if (activities.get(i) != null)
                tempActivities.add(activities.get(i));
        }
        for (int i = 0; i < n; i++) {
            tempActivities.get(i).finish();
        }
        tempActivities.clear();
        activities.clear();
    }
    
}
