/*
 * Filename filter that accepts any name ending in .zip, in any letter case, whatever directory it
 * is in.
 */
package com.pax.mpos.process;

import java.io.File;
import java.io.FilenameFilter;

class AppZipFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return isBin(name);
    }

    public boolean isBin(String fileName) {
        String strLower = fileName.toLowerCase();
        return strLower.endsWith(".zip");
    }
}
