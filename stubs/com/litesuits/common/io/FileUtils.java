// Stand-in for com.litesuits.common.io.FileUtils (litesuits android-common, not served by Maven
// Central): copies, moves and deletes files and folders with java.nio.
package com.litesuits.common.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtils {

    private FileUtils() {
    }

    /** Copies a file over destFile (replacing it), keeping the last-modified time. */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        if (!srcFile.isFile()) {
            throw new FileNotFoundException("Source '" + srcFile + "' is not a file");
        }
        File parent = destFile.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder '" + parent + "'");
        }
        Files.copy(srcFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.COPY_ATTRIBUTES);
    }

    /** Copies a file into destDir (created when missing) under the same name. */
    public static void copyFileToDirectory(File srcFile, File destDir) throws IOException {
        copyFile(srcFile, new File(destDir, srcFile.getName()));
    }

    /** Copies the contents of srcDir into destDir (created when missing), folders included. */
    public static void copyDirectory(File srcDir, File destDir) throws IOException {
        File[] children = srcDir.listFiles();
        if (!srcDir.isDirectory() || children == null) {
            throw new FileNotFoundException("Source '" + srcDir + "' is not a folder");
        }
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException("Cannot create folder '" + destDir + "'");
        }
        for (File child : children) {
            File target = new File(destDir, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, target);
            } else {
                copyFile(child, target);
            }
        }
    }

    /** Deletes a folder with all it holds; a missing folder is not an error. */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else if (!child.delete()) {
                    throw new IOException("Unable to delete file: " + child);
                }
            }
        }
        if (!directory.delete()) {
            throw new IOException("Unable to delete folder: " + directory);
        }
    }

    /** Moves a file into destDir; an existing file of that name there is an error. */
    public static void moveFileToDirectory(File srcFile, File destDir, boolean createDestDir) throws IOException {
        if (!destDir.isDirectory()) {
            if (!createDestDir || !destDir.mkdirs()) {
                throw new FileNotFoundException("Destination folder '" + destDir + "' does not exist");
            }
        }
        File destFile = new File(destDir, srcFile.getName());
        if (destFile.exists()) {
            throw new IOException("Destination '" + destFile + "' already exists");
        }
        if (!srcFile.renameTo(destFile)) {
            copyFile(srcFile, destFile);
            if (!srcFile.delete()) {
                destFile.delete();
                throw new IOException("Failed to delete original file '" + srcFile + "'");
            }
        }
    }
}
