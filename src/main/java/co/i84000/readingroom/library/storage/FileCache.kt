/*
 * Stores byte blobs as files under rootFile, one per name. Each saved file is stamped with its
 * save time, so cacheDateOfItem can report how old an entry is. IO errors are swallowed, and a
 * failed read gives null.
 */
package co.i84000.readingroom.library.storage

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Date

class FileCache(
    private val rootFile: File
) {

    fun saveItem(data: ByteArray, name: String) {
        runCatching {
            val file = File(rootFile, name)
            // append=false truncates any existing entry, so saving under a name replaces its
            // contents.
            val stream = FileOutputStream(file, false)
            stream.write(data)
            stream.close()
            file.setLastModified(Date().time)
        }
    }

    /**
     * Checks only that something exists; a directory with this name counts, although fetchItem
     * returns null for it.
     */
    fun hasItem(name: String): Boolean {
        val file = File(rootFile, name)
        return file.exists()
    }

    fun fetchItem(name: String): ByteArray? {
        return runCatching {
            val file = File(rootFile, name)
            if (!file.isFile) {
                return null
            }
            val stream = FileInputStream(file)
            val data = stream.readBytes()
            stream.close()
            data
        }.getOrNull()
    }

    fun cacheDateOfItem(name: String) : Date? {
        val file = File(rootFile, name)
        if (file.exists()) {
            return Date(file.lastModified())
        }
        return null
    }
}
