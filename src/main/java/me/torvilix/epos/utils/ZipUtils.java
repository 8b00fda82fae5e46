/*
 * zipFile creates the archive's folder if needed. It then writes either the single file under its
 * own name, or, for a folder, every file found by a recursive walk under its path relative to that
 * folder. addFile is shared with Zipper.
 */
package me.torvilix.epos.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a file or a whole folder (entries relative to it) into one archive.
 */
public class ZipUtils {

	public static void zipFile(String srcPath, String zipPath) throws IOException {
		File src = new File(srcPath);
		File zip = new File(zipPath);
		if (zip.getParentFile() != null)
			zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			if (src.isDirectory())
				addFolder(out, src, "");
			else
				addFile(out, src, src.getName());
		}
	}

	private static void addFolder(ZipOutputStream out, File folder, String prefix) throws IOException {
		File[] files = folder.listFiles();
		// An unreadable folder gives null and adds nothing; an empty folder gets no entry either.
		if (files == null)
			return;
		for (File f : files) {
			// Entry names always use '/', so folder/sub/a.txt is stored as sub/a.txt.
			if (f.isDirectory())
				addFolder(out, f, prefix + f.getName() + "/");
			else
				addFile(out, f, prefix + f.getName());
		}
	}

	static void addFile(ZipOutputStream out, File f, String name) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		try (InputStream in = new FileInputStream(f)) {
			DecompressFast.copy(in, out, new byte[8192]);
		}
		out.closeEntry();
	}
}
