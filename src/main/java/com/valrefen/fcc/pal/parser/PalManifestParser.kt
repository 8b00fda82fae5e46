/*
 * Turns a package URI into a PalEngineState. The package's files are listed, and an optional
 * profile-<driver>.dat or profile.dat names one .palpkg per line. Each named package is unzipped,
 * and its manifest.dat is parsed into a PalManifest with its commands and any sibling verify.dat.
 * Without a profile, the whole file list is treated as one manifest. filterFiles rebases paths so
 * that commands see names relative to the directory of the file that references them, and a
 * manifest that fails to build is logged and recorded as a failed PalManifestResult instead of
 * aborting the rest.
 */
package com.valrefen.fcc.pal.parser

import android.content.Context
import android.net.Uri
import com.valrefen.fcc.DriverMap
import com.valrefen.fcc.pal.PalFileHelper
import com.valrefen.fcc.pal.PalFileHelper.PalFile
import com.valrefen.fcc.pal.PalManifest
import com.valrefen.fcc.pal.PalProfile
import com.valrefen.fcc.pal.engine.PalCommand
import com.valrefen.fcc.pal.engine.PalCommandActivationMethod
import com.valrefen.fcc.pal.engine.PalEngineState
import com.valrefen.fcc.pal.engine.PalManifestResult
import com.valrefen.fcc.pal.engine.PalUpdateOperationFailedException
import com.valrefen.logger.Logger
import com.valrefen.poilib.PoiDeviceDriver
import com.valrefen.poilib.SemanticVersion
import com.valrefen.poilib.properties.PoiDeviceProperties
import java.io.FileNotFoundException
import java.util.UUID

object PalManifestParser {
    private const val MANIFEST_FILENAME = "manifest.dat"
    private const val VERIFY_DAT_FILENAME = "verify.dat"

    /**
     * Exceptions from building individual manifests are caught, but a duplicate-profile error from
     * getProfile is not and leaves this method. The returned state starts at 0, 0 with activation
     * NONE, and its manifestProgress holds only failures, each carrying a 0.0.0 version.
     */
    fun parseManifestZip(
        id: UUID,
        driver: PoiDeviceDriver,
        manifestUri: Uri,
        properties: PoiDeviceProperties,
        context: Context,
        logger: Logger
    ): PalEngineState {
        val stringReplacements = buildStringReplacements(properties)
        val fileList = PalFileHelper.getFiles(manifestUri, context, logger)
        val manifestList = ArrayList<PalManifest>()
        val progress = ArrayList<PalManifestResult>()

        // A profile-<driver>.dat match wins over profile.dat, and null means neither exists.
        val profile = getProfile(fileList, stringReplacements)
        if (profile == null) {
            try {
                // The whole package must contain exactly one manifest.dat here, at any depth.
                manifestList.add(buildManifest(context, fileList, manifestUri, logger))
            } catch (ex: Exception) {
                val exInner = PalUpdateOperationFailedException("The manifest [Unknown] could not be installed.", ex)

                logger.e(exInner.message, ex)
                // This placeholder manifest exists only to report the failure; it is not added to
                // manifestList, so the profile lists only manifests that built.
                val manifest = PalManifest("[Unknown]", SemanticVersion.parse("0.0.0"), manifestUri, null)
                progress.add(PalManifestResult(manifest, false, null, exInner))
            }

            val profileOut = PalProfile(manifestUri, manifestList)
            val state = PalEngineState(
                id,
                profileOut,
                0,
                0,
                PalCommandActivationMethod.NONE,
                driver
            )
            // Failures are copied in after construction, in the order the manifests were tried.
            progress.forEach { state.manifestProgress.add(it) }
            return state
        }

        // Entries become relative to the profile's directory, so a profile at "pkg/profile.dat"
        // sees "pkg/fw.palpkg" as "fw.palpkg", and a line "fw" resolves to it.
        val profileEntries = filterFiles(fileList, profile)
        // Each non-blank line names one manifest. The line is trimmed before use.
        val profileFileContents = profile.getInputStream().bufferedReader().readLines().map { line -> line.trim() }.filter { line -> line.trim() != "" }

        for (entry in profileFileContents) {
            try {
                manifestList.add(
                    buildManifest(
                        context,
                        entry,
                        properties,
                        profileEntries,
                        manifestUri,
                        logger
                    )
                )
            } catch (ex: Exception) {
                val exInner =
                    PalUpdateOperationFailedException("The manifest $entry could not be installed.", ex)
                logger.e(exInner.message, ex)
                // The failed entry is reported under its raw profile line, before placeholder
                // replacement.
                val manifest = PalManifest(entry, SemanticVersion.parse("0.0.0"), manifestUri, null)
                progress.add(PalManifestResult(manifest, false, null, exInner))
            }
        }

        val profileOut = PalProfile(manifestUri, manifestList)
        val state =
            PalEngineState(id, profileOut, 0, 0, PalCommandActivationMethod.NONE, driver)
        progress.forEach { state.manifestProgress.add(it) }

        return state
    }

    /**
     * Resolves one profile line to its .palpkg, unzips it, then parses the unzipped files as a
     * standalone package.
     */
    private fun buildManifest(
        context: Context,
        manifestName: String,
        properties: PoiDeviceProperties,
        fileList: List<PalFile>,
        manifestUri: Uri,
        logger: Logger?,
    ): PalManifest {
        val manifestFiles = getManifestFiles(manifestName, properties, fileList, logger)
        return buildManifest(context, manifestFiles, manifestUri, logger)
    }

    fun buildManifest(
        context: Context,
        manifestFiles: List<PalFile>,
        manifestUri: Uri,
        logger: Logger?,
    ): PalManifest {
        val manifestDatFiles = findManifestFiles(manifestFiles)
        // Command file references resolve relative to manifest.dat's directory, and manifest.dat
        // itself is excluded.
        val profileEntries = filterFiles(manifestFiles, manifestDatFiles.manifest)
        // The hash of manifest.dat is stored on the manifest, and no logger is passed, so header
        // parsing receives null.
        val manifest = parseManifestFile(context, manifestDatFiles.manifest.getInputStream().bufferedReader().readLines(), profileEntries, manifestUri, manifestDatFiles.manifest.hash)
        // Parse verify.dat if present
        manifestDatFiles.verifyDat?.let { verifyDat ->
            PalVerifyDatParser.parse(verifyDat.getInputStream().bufferedReader().readLines(), manifest, logger)
        }
        return manifest
    }

    /**
     * Example: parentEntry "a/b/manifest.dat" gives root "a/b/", so "A/B/fw.bin" is kept as
     * "fw.bin" (the prefix test ignores case), while "a/c.bin" is dropped. A top-level parent
     * gives root "" and keeps every other file unchanged. Only the name changes; the size and
     * stream supplier are reused.
     */
    private fun filterFiles(fileList: List<PalFile>, parentEntry: PalFile): List<PalFile> {
        val currentPath = getRoot(parentEntry)

        return fileList
            .filter { it.fileName.startsWith(currentPath, ignoreCase = true) }
            .filter { it != parentEntry } // Skip the parent entry itself
            .map { PalFile(it.fileName.drop(currentPath.length), it.fileSize, it.getInputStream) }
    }

    /**
     * Names are compared by last path segment only, so a profile in any directory matches. Zero
     * matches moves on to the next candidate name, and two or more throw.
     */
    private fun getProfile(fileList: List<PalFile>, stringReplacements: HashMap<String, String>): PalFile? {
        val fileNames = dictionaryReplace(listOf("profile-{driver}.dat", "profile.dat"), stringReplacements)

        for (fileName in fileNames) {
            val filteredFiles = fileList.filter { getFilenameFromPath(it.fileName).equals(fileName, ignoreCase = true) }
            when (filteredFiles.size) {
                1 -> return filteredFiles.first()
                0 -> continue
                else -> throw IllegalArgumentException("Multiple matching profiles files were found. Please confirm the package format and contents.")
            }
        }

        return null
    }

    private fun getManifestFiles(
        manifestName: String,
        properties: PoiDeviceProperties,
        manifestFiles: List<PalFile>,
        logger: Logger?
    ): List<PalFile> {
        val manifestNameTransformed = dictionaryReplace(manifestName, buildStringReplacements(properties))
        // The whole path must match, so the name must include any directory below the profile's
        // folder.
        val filteredFiles = manifestFiles.filter { file -> file.fileName.equals("${manifestNameTransformed}.palpkg", true) }

        if (filteredFiles.size > 1) {
            throw IllegalArgumentException("More than one item matched manifest name $manifestNameTransformed. Please confirm the package format and contents.")
        } else if (filteredFiles.isEmpty()) {
            throw FileNotFoundException("Manifest $manifestNameTransformed was not found. Please confirm the package format and contents.")
        }

        return PalFileHelper.unZipPalPkg(filteredFiles.first().getInputStream, logger)
    }

    private fun findManifestFiles(
        fileList: List<PalFile>,
    ): ManifestDatFiles {
        // Index the verify.dat files by their directory
        val filteredFiles = fileList.filter { getFilenameFromPath(it.fileName).equals(VERIFY_DAT_FILENAME, true) }
        // If several verify.dat files share a directory, associateBy keeps the last one.
        val verifyDat = filteredFiles.associateBy { getRoot(it) }

        val files = fileList.filter { getFilenameFromPath(it.fileName).equals(MANIFEST_FILENAME, true) }
        if (files.isEmpty()) {
            throw FileNotFoundException("Manifest.dat file was not found. Please confirm the package format and contents.")
        } else if (files.size > 1) {
            throw IllegalArgumentException("Multiple manifest.dat files were found. Please confirm the package format and contents.")
        }
        // Get the corresponding verify.dat file, in the same directory
        val selectedManifest = files.first()
        // This is null when no verify.dat sits beside manifest.dat, and verify parsing is then
        // skipped.
        val selectedVerifyDat = verifyDat[getRoot(selectedManifest)]

        return ManifestDatFiles(selectedManifest, selectedVerifyDat)
    }

    private fun parseManifestFile(
        context: Context,
        readerLines: List<String>,
        palFileList: List<PalFile>,
        manifestUri: Uri,
        manifestHash: String?,
        logger: Logger? = null
    ): PalManifest {
        // PalManifestHeaderParser fills this with typed values keyed by the uppercased header
        // name.
        val headerValues = HashMap<String, Any?>()

        var index = 0
        while (index < readerLines.size) {
            val tRawLine = readerLines[index]
            val tLine = tRawLine.trim()
            // Skip blank line and comments
            if (tLine == "" || tLine[0] == '#') {
                index++
                continue
            }

            // Find where the key segment ends
            val segmentEnd = tLine.indexOf(" ").let { if (it < 0) tLine.length else it }
            // Is this an assignment statement?
            val assignmentPos = tLine.indexOf("=")

            // An '=' counts only before the first space: "NAME=Foo" is a header, while "COPY a=b"
            // has its first space at 4 and its '=' at 6, so it ends the header.
            if (assignmentPos > -1 && assignmentPos < segmentEnd) {
                // Is an assignment statement
                val key = tLine.substring(0, assignmentPos).trim().uppercase()
                val value = tLine.substring(assignmentPos + 1).trim()

                PalManifestHeaderParser.parseHeaderLine(key, value, headerValues, index, logger)
            } else {
                // Is not an assignment statement
                val lineUpper = tLine.uppercase()
                // ENDHEADER is consumed; any other non-assignment line ends the header and stays
                // at index to be parsed as the first command.
                if (lineUpper == "ENDHEADER") {
                    index++
                }

                break
            }

            index++
        }
        // Read all commands at this point.
        val manifest = PalManifest(
            headerValues["NAME"] as? String ?: throw IllegalArgumentException("Manifest name not provided"),
            headerValues["VERSION"] as? SemanticVersion ?: throw IllegalArgumentException("Manifest version not provided"),
            manifestUri,
            manifestHash
        )
        // NAME and VERSION were required above: a missing key or a value of the wrong type makes
        // the as? cast null and throws. A missing or non-Boolean SCHEDULED keeps the manifest's
        // default.
        manifest.useSchedule = headerValues["SCHEDULED"] as? Boolean ?: manifest.useSchedule
        manifest.description = headerValues["DESCRIPTION"] as? String
        manifest.variant = headerValues["VARIANT"] as? String

        // Commands start at index, which is the first line after the header lines or after
        // ENDHEADER.
        manifest.commands = parseManifestCommands(readerLines, palFileList, index, manifestUri)

        manifest.type = headerValues["TYPE"] as? String
        manifest.timeout = headerValues["TIMEOUT"] as? Int
        // The scheduling check runs only after the commands are parsed, so a command parse error
        // surfaces first.
        if (manifest.useSchedule) {
            throw IllegalArgumentException("Android POI Application Loader does not support scheduling.")
        }
        return manifest
    }

    private fun parseManifestCommands(
        readerLines: List<String>,
        palFileList: List<PalFile>,
        startingIndex: Int,
        manifestUri: Uri
    ): List<PalCommand> {
        val commands = ArrayList<PalCommand>()

        // The line numbers recorded are zero-based indexes into the whole manifest.dat, header
        // included.
        for (lineNum in startingIndex until readerLines.size) {
            var `val` = readerLines[lineNum].trim()
            if (`val` == "" || `val`[0] == '#') continue

            val command = PalManifestCommandParser.parseCommandLine(`val`, palFileList)
            command.lineNumber = lineNum
            command.rawText = `val`
            // Every command records the package URI, not the path of manifest.dat.
            command.manifestFileName = manifestUri

            commands.add(command)
        }

        return commands
    }

    /**
     * Example: a server driver name d and product name p yield {driver} -> "d" and {devtype} ->
     * "d-p".
     */
    private fun buildStringReplacements(properties: PoiDeviceProperties): HashMap<String, String> {
        return hashMapOf(
            "{driver}" to DriverMap.getDriverNameForServer(properties.driver),
            "{devtype}" to "${DriverMap.getDriverNameForServer(properties.driver)}-${properties.productName}"
        )
    }

    fun dictionaryReplace(
        messages: List<String>,
        replaceWith: HashMap<String, String>
    ): List<String> {
        return messages.map { message -> dictionaryReplace(message, replaceWith) }
    }

    private fun dictionaryReplace(message: String, replaceWith: HashMap<String, String>): String {
        var newMessage = message

        for ((key, value) in replaceWith) {
            // Keys match case-insensitively, so "{DRIVER}" is replaced too.
            newMessage = newMessage.replace(key, value, true)
        }

        return newMessage
    }

    private fun getFilenameFromPath(path: String): String? {
        val uri = Uri.parse(path)
        // lastPathSegment can be null, and a null name matches none of the equals comparisons
        // above.
        return uri.lastPathSegment
    }

    /**
     * Keeps everything through the last '/', so "a/b/c.dat" gives "a/b/". With no '/', lastIndexOf
     * returns -1 and the root is "".
     */
    private fun getRoot(parentEntry: PalFile) = parentEntry.fileName.substring(0, parentEntry.fileName.lastIndexOf("/") + 1)
}
