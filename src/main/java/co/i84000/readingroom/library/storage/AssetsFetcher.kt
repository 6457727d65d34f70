/*
 * Reads files bundled in the app's assets, with each instance scoped to a folder under the asset
 * root. getPath resolves every path before the application's AssetManager opens it, and each read
 * turns any failure into null. fetcher builds nested scopes, and the companion holds shared
 * instances for the root and a few top-level folders.
 */
package co.i84000.readingroom.library.storage

import android.content.res.AssetManager
import android.util.Base64

import co.i84000.readingroom.library.utils.appendingPathComponent
import co.i84000.readingroom.library.utils.defaultJson
import co.i84000.readingroom.pages.global.applicationContext

import java.io.InputStream

import kotlin.text.Charsets

import kotlinx.serialization.decodeFromString

class AssetsFetcher(
    private val rootPath: String?
) {
    private val assetsManager: AssetManager = applicationContext.assets

    /**
     * With a root, joins it to subPath; otherwise, or when the join gives null, strips a leading
     * slash because asset paths are relative, so "/a.json" becomes "a.json".
     */
    private fun getPath(subPath: String): String {
        val rootPath = rootPath
        if (rootPath != null) {
            val path = rootPath.appendingPathComponent(subPath)
            if (path != null) {
                return path
            }
        }
        return subPath.removePrefix("/")
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    fun fetchInputStream(subPath: String): InputStream? {
        return runCatching {
            assetsManager.open(getPath(subPath))
        }.getOrNull()
    }

    fun fetchData(subPath: String): ByteArray? {
        return runCatching {
            val inputStream = assetsManager.open(getPath(subPath))
            val data = inputStream.readBytes()
            inputStream.close()
            data
        }.getOrNull()
    }

    fun fetchBase64(subPath: String): String? {
        val data = fetchData(subPath) ?: return null
        return Base64.encodeToString(data, Base64.DEFAULT)
    }

    fun fetcher(subPath: String): AssetsFetcher {
        return AssetsFetcher(getPath(subPath))
    }

    /**
     * Decodes the asset as UTF-8 JSON into T; a missing file and JSON that does not match T both
     * give null.
     */
    inline fun <reified T> decode(subPath: String): T? {
        val data = fetchData(subPath) ?: return null
        return runCatching {
            defaultJson.decodeFromString<T>(data.toString(Charsets.UTF_8))
        }.getOrNull()
    }

    companion object {
        val bundleAssetsFetcher = AssetsFetcher(null)
        val booksFetcher = AssetsFetcher("books")
        val categoryFetcher = AssetsFetcher("category")
        val folioFetcher = AssetsFetcher("folio")
    }
}
