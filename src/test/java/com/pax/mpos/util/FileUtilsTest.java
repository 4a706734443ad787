/*
 * Copies an asset into the app's files directory with FileUtils.copyFileFromAssert and checks the
 * copy's POSIX permissions: the owner may write, while others may not. The permission change
 * completes asynchronously, so the test polls for the owner-execute bit before asserting.
 */
package com.pax.mpos.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elravo.ifa.app.standard.BackendTestBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 从 assets 拷出的文件：本应用可读写，别的用户不能改 */
public class FileUtilsTest extends BackendTestBase {

    @Test
    public void copiedAssetIsNotWritableByOthers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File target = new File(context.getFilesDir(), "province.txt");
        assertTrue(FileUtils.copyFileFromAssert(context, "province.txt", target.getPath()));
        // chmod 在另一个进程里执行，等它把属主的执行位设上
        Set<PosixFilePermission> mode = Files.getPosixFilePermissions(target.toPath());
        // Polls at most 100 times at 50 ms intervals, about 5 seconds. If the bit never appears,
        // the asserts run on the last mode read.
        for (int i = 0; i < 100 && !mode.contains(PosixFilePermission.OWNER_EXECUTE); i++) {
            Thread.sleep(50);
            mode = Files.getPosixFilePermissions(target.toPath());
        }
        assertTrue(mode.contains(PosixFilePermission.OWNER_WRITE));
        // The mode set is the failure message, so a failing run prints the actual permissions.
        assertFalse(mode.toString(), mode.contains(PosixFilePermission.OTHERS_WRITE));
    }
}
