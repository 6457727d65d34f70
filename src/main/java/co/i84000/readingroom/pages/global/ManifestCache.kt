/*
 * A singleton that keeps the manifest JSON in a file under the app's files directory. save()
 * overwrites that file, and getRemoteBooks() decodes it into a BookCollection.
 */
package co.i84000.readingroom.pages.global

import co.i84000.readingroom.library.utils.defaultJson

import java.io.File

import kotlinx.serialization.decodeFromString

internal class ManifestCache private constructor() {

    companion object {
        val shared = ManifestCache()
    }

    private var filesDir = applicationContext.filesDir

    private var manifestCachePath: File = File(filesDir,"manifest.v2.json")

    fun getRemoteBooks(): BookCollection? {
        return try {
            // Any failure, such as a missing file or invalid JSON, yields null instead of
            // throwing.
            defaultJson.decodeFromString<BookCollection>(manifestCachePath.readBytes().toString(Charsets.UTF_8))
        } catch (t: Throwable) { null }
    }

    fun save(data: ByteArray) {
        if( !manifestCachePath.exists()) manifestCachePath.createNewFile()

        // Replaces the whole file each time; the String overload saves its text as UTF-8.
        manifestCachePath.writeBytes(data)
    }

    fun save(string: String) {
        save(string.toByteArray(Charsets.UTF_8))
    }
}
