/*
 * Extracts every entry of a zip archive under one folder, creating directories as needed and
 * overwriting existing files of the same name. The canonical target path of each entry is checked
 * against the folder before anything is written for that entry.
 */
package com.pax.mpos.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压缩
 */
public class ZipUtils {

	/**
	 * 把 zipFile 解压到目录 folderPath，保持包内目录结构
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			byte[] buffer = new byte[4096];
			String folderCanonical = folder.getCanonicalPath();
			String folderPrefix = folderCanonical + File.separator;
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				String targetCanonical = target.getCanonicalPath();
				// Comparing against the folder path plus a separator keeps a sibling such as
				// "/data/out2" from passing for "/data/out". An entry such as "../x" throws, and
				// files already written from earlier entries stay on disk.
				if (!targetCanonical.equals(folderCanonical) && !targetCanonical.startsWith(folderPrefix)) {
					throw new IOException("Zip entry is outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					int n;
					// One buffer is reused across all entries, and both streams are closed in
					// finally even when a copy fails.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			// The archive is closed whether extraction finishes or throws.
			zf.close();
		}
	}
}
