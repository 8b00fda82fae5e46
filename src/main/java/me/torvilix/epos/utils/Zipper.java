package me.torvilix.epos.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Packs a list of files, by their names, into one zip.
 */
public class Zipper {

	public static void zip(List<File> files, String zipPath) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
			for (File f : files)
				ZipUtils.addFile(out, f, f.getName());
		}
	}
}
