/*
 * Starts TestListActivity with an empty intent and checks that it is not finishing, which shows
 * that onCreate and its list layout completed.
 */
package com.elravo.king.activity;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.elravo.ifa.app.standard.BackendTestBase;

import org.junit.Test;

/** 调试用列表页：布局 testlistactivity 里有 @android:id/list，页面能打开 */
public class TestListActivityTest extends BackendTestBase {

    @Test
    public void opens() {
        TestListActivity page = start(TestListActivity.class, new Intent());
        assertFalse(page.isFinishing());
    }
}
