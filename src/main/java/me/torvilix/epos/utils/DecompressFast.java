/*
 * Opens the zip as a stream and walks its entries in order, writing each file under the target
 * folder through one shared 8 KB buffer. copy is also used by the file, gzip and zip helpers of
 * this package.
 */
package me.torvilix.epos.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded zip (the menu files) into a folder, creating the folder and sub folders.
 */
public class DecompressFast {

	private final String zipFile;
	private final String location;

	public DecompressFast(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() throws IOException {
		File out = new File(location);
		out.mkdirs();
		// The canonical folder path with a trailing separator is the prefix every entry must
		// resolve under. An entry such as "../x" resolves outside it, so the whole unzip stops
		// with an IOException; files already written stay.
		String root = out.getCanonicalPath() + File.separator;
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
			byte[] buffer = new byte[8192];
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				File f = new File(out, ze.getName());
				if (!f.getCanonicalPath().startsWith(root))
					throw new IOException("Bad zip entry " + ze.getName());
				if (ze.isDirectory()) {
					f.mkdirs();
				} else {
					f.getParentFile().mkdirs();
					try (OutputStream fout = new BufferedOutputStream(new FileOutputStream(f))) {
						copy(zin, fout, buffer);
					}
				}
				zin.closeEntry();
			}
		}
	}

	static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
	}
}
