/*
 * Deletes files or whole folder trees, and extracts zip archives into a folder.
 */
package com.ellaza.obd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件操作：删除、解压
 */
final class FileUtils {

	/**
	 * 删除文件或整个文件夹
	 */
	static boolean deleteGeneralFile(String path) {
		return deleteFile(new File(path));
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. Failures on
	 * children are ignored; the result only says whether the top file was deleted.
	 */
	static boolean deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	/**
	 * 解压zip到destDir；inOwnFolder为true时解压到destDir下与zip同名（去掉.zip）的文件夹
	 */
	static void upZipFile(File zip, String destDir, boolean inOwnFolder) throws IOException {
		File dest = new File(destDir);
		if (inOwnFolder) {
			// For example, maps.zip with destDir /data goes to /data/maps. replace removes every
			// .zip in the name, not just the suffix.
			dest = new File(dest, zip.getName().replace(".zip", ""));
		}
		// The trailing separator makes the prefix check below reject a sibling such as /data/maps2
		// when the target is /data/maps.
		String destPath = dest.getCanonicalPath() + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dest, entry.getName());
				// Rejects entries like ../x that resolve outside the destination. The exception
				// stops extraction, and entries written before it stay on disk.
				if (!out.getCanonicalPath().startsWith(destPath)) {
					throw new IOException("Entry is outside of the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are made per file, because a file entry can come before its
				// directory entry or have none.
				out.getParentFile().mkdirs();
				InputStream is = zipFile.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				byte[] buf = new byte[4096];
				for (int len = is.read(buf); len > 0; len = is.read(buf)) {
					os.write(buf, 0, len);
				}
				os.close();
				is.close();
			}
		} finally {
			zipFile.close();
		}
	}
}
