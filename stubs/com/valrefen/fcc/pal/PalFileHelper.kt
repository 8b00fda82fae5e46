// Stand-in for the ValreFen card reader SDK's PalFileHelper (device SDK, not served): lists the files of a PAL package (a zip).
package com.valrefen.fcc.pal

import android.content.Context
import android.net.Uri
import com.valrefen.logger.Logger
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.zip.ZipInputStream

object PalFileHelper {
    class PalFile(val fileName: String, val fileSize: Long, val getInputStream: () -> InputStream) {
        var hash: String? = null
    }

    fun getFiles(uri: Uri, context: Context, logger: Logger?): List<PalFile> =
        unZipPalPkg({ context.contentResolver.openInputStream(uri)!! }, logger)

    fun unZipPalPkg(getInputStream: () -> InputStream, logger: Logger?): List<PalFile> {
        val files = ArrayList<PalFile>()
        ZipInputStream(getInputStream()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                if (!entry.isDirectory) {
                    val bytes = zip.readBytes()
                    files.add(PalFile(entry.name, bytes.size.toLong()) { ByteArrayInputStream(bytes) })
                }
                entry = zip.nextEntry
            }
        }
        return files
    }
}
