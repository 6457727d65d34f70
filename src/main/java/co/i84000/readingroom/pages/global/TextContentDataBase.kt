/*
 * Serves read-only queries over a bundled SQLite database of books. On first use the lazy database
 * handle asks getDatabaseFile for a local copy, which copies the asset books/fts.db into filesDir
 * whenever the stored version name differs from the app's, then opens it read-only. Each query
 * method builds a select with makeBookItemSelectSQL, runs it through query, and passes the cursor
 * to handleBooksResult, which maps rows to BookItem and closes the cursor.
 * queryNewPublicationBooks runs the same path on queue and hands the list back through the main
 * queue.
 */
package co.i84000.readingroom.pages.global

import android.database.Cursor
import androidx.core.database.getIntOrNull
import androidx.core.database.getLongOrNull
import androidx.core.database.getStringOrNull
import co.i84000.readingroom.library.storage.defaultSharedPreferences
import co.i84000.readingroom.library.utils.DispatchQueue
import co.i84000.readingroom.library.utils.SerialDispatchQueue
import java.io.File
import java.io.FileOutputStream
import org.sqlite.database.sqlite.SQLiteDatabase

class TextContentDataBase private constructor() {

    companion object {

        /**
         * The single shared instance. The constructor is private, so every caller reaches the same
         * lazy database and queue.
         */
        val shared = TextContentDataBase()

        /**
         * Copy buffer size: 1024 * 1024 = 1,048,576 bytes per read.
         */
        private const val BUFFER_SIZE = 1024 * 1024
    }

    /**
     * The app version name, read once when the instance is built. It is the key that decides
     * whether the asset must be copied again.
     */
    private val dataBaseVersion = getVersionName()
    private val queue = SerialDispatchQueue()

    /**
     * Opened on first use, so the first query pays for the file check, a possible copy and the
     * integrity check. The check's outcome is only printed (true means not intact), and the handle
     * is returned either way.
     */
    private val database by lazy {
        val db = SQLiteDatabase.openDatabase(getDatabaseFile().path, null, SQLiteDatabase.OPEN_READONLY)
        val cursor = db.rawQuery("PRAGMA integrity_check;", null)
        var isIntact = false
        cursor.use {
            if (cursor.moveToFirst()) {
                val text = cursor.getString(0)
                isIntact = text == "ok"
            }
        }
        println("===== ${isIntact.not()}")
        db
    }

    /**
     * Synchronized on the instance so two first callers cannot copy over the same file at once.
     * Example: if the stored version is 1.2 and the app is 1.3, the asset is copied again and 1.3
     * is saved. A missing file is created and copied whatever the stored value.
     */
    private fun getDatabaseFile(): File = synchronized(this) {
        val file = File(applicationContext.filesDir, "fts.db")
        if (file.exists()) {
            val databaseVersion = defaultSharedPreferences().getString("TextContentDataBase.dataBaseVersion", null)
            if (dataBaseVersion != databaseVersion) {
                copyDatabase(file)
                defaultSharedPreferences()
                    .edit()
                    .putString("TextContentDataBase.dataBaseVersion", dataBaseVersion)
                    .apply()
            }
        } else {
            file.createNewFile()
            copyDatabase(file)
            defaultSharedPreferences()
                .edit()
                .putString("TextContentDataBase.dataBaseVersion", dataBaseVersion)
                .apply()
        }
        file
    }

    private fun copyDatabase(targetFile: File) {
        applicationContext.assets.open("books/fts.db").use { input ->
            FileOutputStream(targetFile).use { output ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (true) {
                    // read returns -1 only at the end of the stream. Any smaller count is written
                    // as it is before the next read.
                    val count = input.read(buffer, 0, buffer.size)
                    if (count == -1) {
                        break
                    }
                    output.write(buffer, 0, count)
                }
            }
        }
    }

    /**
     * Indexes follow the select order in makeBookItemSelectSQL: 0 json, 1 toh, 2 index, 3
     * updatedTime, 4 readDuration, 5 category, 6 titles_en, 7 isTantra, 8 toh_text, 9
     * firstPublished. NULL numbers become 0, and isTantra is true only for exactly 1.
     */
    private fun handleBooksResult(cursor: Cursor): List<BookItem> {
        val items = ArrayList<BookItem>()
        // Closes the caller's cursor, even when a row fails to read, so it cannot be read again.
        cursor.use {
            cursor.enumerate {
                val item = BookItem(
                    cursor.getStringOrEmpty(0),
                    cursor.getStringOrEmpty(1),
                    cursor.getStringOrEmpty(8),
                    cursor.getStringOrEmpty(5),
                    cursor.getIntOrNull(7) == 1,
                    cursor.getStringOrEmpty(6),
                    cursor.getIntOrNull(4) ?: 0,
                    cursor.getLongOrNull(3) ?: 0,
                    cursor.getLongOrNull(2) ?: 0,
                    cursor.getLongOrNull(9) ?: 0,
                )
                items.add(item)
            }
        }
        return items
    }

    fun query(sql: String, args: Array<String>? = null): Cursor {
        return database.rawQuery(sql, args)
    }

    /**
     * "index" is quoted because index is an SQL keyword. whereSQL is appended as raw text, so
     * values go in through ? placeholders and query args.
     */
    private fun makeBookItemSelectSQL(whereSQL: String = ""): String {
        return "select json, toh, \"index\", updatedTime, readDuration, category, titles_en, isTantra, toh_text, firstPublished from books $whereSQL"
    }

    /**
     * Only failures from query are caught, and they return null. A toh with no row also gives
     * null, and when several rows match, only the first is kept.
     */
    fun queryBookItem(toh: String): BookItem? {
        val sql = makeBookItemSelectSQL("where toh=?")
        val cursor = try {
            query(sql, arrayOf(toh))
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
        cursor?.run {
            val items = handleBooksResult(cursor)
            return items.firstOrNull()
        }
        return null
    }

    fun queryAllBooks(): List<BookItem> {
        val sql = makeBookItemSelectSQL()
        val cursor = query(sql)
        val items = handleBooksResult(cursor)
        return items
    }

    fun queryNewPublicationBookItems(): List<BookItem> {
        // Rows come back in ascending updatedTime order.
        val whereSQL = "where isNew=true ORDER BY updatedTime"
        val cursor = query(makeBookItemSelectSQL(whereSQL))
        val items = handleBooksResult(cursor)
        return items
    }

    fun queryBookItemsWithCategory(category: String): List<BookItem> {
        val whereSQL = "where category=?"
        val cursor = query(makeBookItemSelectSQL(whereSQL), arrayOf(category))
        val items = handleBooksResult(cursor)
        return items
    }

    /**
     * Runs the query on queue, then calls closure on DispatchQueue.main with the resulting list.
     */
    fun queryNewPublicationBooks(closure: (List<BookItem>) -> Unit) {
        queue.async {
            val books = queryNewPublicationBookItems()
            DispatchQueue.main.async {
                closure(books)
            }
        }
    }
}

/**
 * Visits rows from the cursor's current position. A fresh cursor sits before the first row, so
 * every row is passed in order.
 */
fun Cursor.enumerate(closure: (Cursor) -> Unit) {
    while (moveToNext()) {
        closure(this)
    }
}

/**
 * NULL text becomes an empty string.
 */
fun Cursor.getStringOrEmpty(index: Int): String = getStringOrNull(index) ?: ""

/**
 * Read from the installed package. In this file it is used only as the key for copying the
 * database.
 */
internal fun getVersionName(): String {
    val context = applicationContext
    return context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
