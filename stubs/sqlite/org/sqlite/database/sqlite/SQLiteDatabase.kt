// Stand-in for the SQLite Android bindings (org.sqlite.database.sqlite), which no registry here
// serves: the members the app calls, handing the work on to sqlite-jdbc, whose SQLite has FTS5.
// Query results come back as android.database.Cursor rows.
package org.sqlite.database.sqlite

import android.database.Cursor
import android.database.MatrixCursor
import java.io.File
import java.sql.Connection
import java.util.Properties
import org.sqlite.SQLiteConfig

class SQLiteDatabase private constructor(private val connection: Connection) {

    companion object {
        const val OPEN_READONLY = 1

        /**
         * The factory is ignored here, and a missing file is created unless read-only, whereas
         * Android's openDatabase needs CREATE_IF_NECESSARY for that.
         */
        fun openDatabase(path: String, factory: Any?, flags: Int): SQLiteDatabase {
            val config = SQLiteConfig()
            config.setReadOnly(flags and OPEN_READONLY != 0)
            return open(path, config.toProperties())
        }

        fun openOrCreateDatabase(file: File, factory: Any?): SQLiteDatabase =
            open(file.path, Properties())

        private fun open(path: String, properties: Properties): SQLiteDatabase =
            SQLiteDatabase(org.sqlite.JDBC().connect("jdbc:sqlite:$path", properties))
    }

    @Synchronized
    fun rawQuery(sql: String, selectionArgs: Array<String>?): Cursor {
        connection.prepareStatement(sql).use { statement ->
            selectionArgs?.forEachIndexed { i, arg -> statement.setString(i + 1, arg) }
            statement.executeQuery().use { rows ->
                val meta = rows.metaData
                val cursor = MatrixCursor(Array(meta.columnCount) { meta.getColumnLabel(it + 1) })
                while (rows.next()) {
                    cursor.addRow(Array<Any?>(meta.columnCount) { rows.getObject(it + 1) })
                }
                return cursor
            }
        }
    }

    fun execSQL(sql: String) = execSQL(sql, null)

    @Synchronized
    fun execSQL(sql: String, bindArgs: Array<out Any?>?) {
        connection.prepareStatement(sql).use { statement ->
            bindArgs?.forEachIndexed { i, arg -> statement.setObject(i + 1, arg) }
            statement.execute()
        }
    }

    var version: Int
        get() = rawQuery("PRAGMA user_version", null).use { it.moveToFirst(); it.getInt(0) }
        set(value) = execSQL("PRAGMA user_version = $value")

    private var transactionSuccessful = false

    /**
     * Transactions do not nest here, unlike Android, which counts nested transactions.
     */
    @Synchronized
    fun beginTransaction() {
        connection.autoCommit = false
        transactionSuccessful = false
    }

    fun setTransactionSuccessful() {
        transactionSuccessful = true
    }

    @Synchronized
    fun endTransaction() {
        if (transactionSuccessful) connection.commit() else connection.rollback()
        connection.autoCommit = true
    }
}
