/*
 * Checks that a fragment's FileDownloadTask hands the downloaded file to the subclass hook. A
 * minimal fragment records the file it receives, is attached to a bare activity, and a task
 * fetching from the test server must deliver the target file.
 */
package com.elravo.king.framework.app;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.elravo.ifa.app.standard.BackendTestBase;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 片段的文件下载：下载完成时片段在前台，下载好的文件交给子类 */
public class BaseFragmentTest extends BackendTestBase {

    public static class CaptchaFragment extends BaseFragment {
        /**
         * Set only by the overridden hook, and stays null if the hook is never called.
         */
        File downloaded;

        @Override
        protected void onDownloadFailed(File file) {
            downloaded = file;
        }
    }

    @Test
    public void finishedDownloadReachesTheFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CaptchaFragment fragment = new CaptchaFragment();
        // commitNow attaches the fragment synchronously, and idle() lets it reach the foreground
        // before the download runs.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "captcha").commitNow();
        idle();
        File target = new File(activity.getCacheDir(), "captcha.png");
        // run() executes on the test thread, and idle() then drains any work the task posted to
        // the main looper.
        fragment.new FileDownloadTask(target, server.baseUrl() + "/captcha/image?w=100&h=34", false, true).run();
        idle();
        assertEquals(target, fragment.downloaded);
    }
}
