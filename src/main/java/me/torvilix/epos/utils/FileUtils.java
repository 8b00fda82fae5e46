package me.torvilix.epos.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copy and folder move for the upload queue and database backups.
 */
public class FileUtils {

	/**
	 * Asked when a file being moved meets a file of the same name in the target folder: true
	 * replaces the target file, false leaves both where they are.
	 */
	public interface OnReplaceListener {
		boolean onReplace(File oldFile, File newFile);
	}

	public static void copy(File src, File dst) throws IOException {
		File parent = dst.getParentFile();
		if (parent != null)
			parent.mkdirs();
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			DecompressFast.copy(in, out, new byte[8192]);
		}
	}

	/**
	 * Moves the content of srcDir into destDir (sub folders included); srcDir itself stays.
	 */
	public static void moveDir(File srcDir, File destDir, OnReplaceListener listener) throws IOException {
		File[] files = srcDir.listFiles();
		if (files == null)
			return;
		destDir.mkdirs();
		for (File f : files) {
			File target = new File(destDir, f.getName());
			if (f.isDirectory()) {
				moveDir(f, target, listener);
				f.delete();
				continue;
			}
			if (target.exists()) {
				if (listener == null || !listener.onReplace(f, target))
					continue;
				target.delete();
			}
			if (!f.renameTo(target)) {
				copy(f, target);
				f.delete();
			}
		}
	}
}
