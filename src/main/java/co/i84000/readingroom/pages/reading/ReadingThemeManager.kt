/*
 * Keeps the reader's font size, font name and color theme in the default shared preferences and
 * notifies subscribers with a Unit event after each change. The private constructor leaves shared
 * as the one instance. Every setter writes its key synchronously with commit() and only then
 * pushes, so a subscriber that reads the properties in its callback sees the new value. colorSet
 * turns the theme name into background and foreground ARGB colors, and unknown names get the white
 * set.
 */
package co.i84000.readingroom.pages.reading

import android.content.SharedPreferences
import co.i84000.readingroom.library.storage.defaultSharedPreferences
import co.i84000.readingroom.library.utils.AnyObservable

class ReadingThemeManager private constructor(): AnyObservable<Unit>() {
    companion object {
        val shared = ReadingThemeManager()
    }
    private val preferences: SharedPreferences by lazy {defaultSharedPreferences() }
    fun addFontSize(){
        // Steps of 2 from the default 20 stay even: 38 becomes 40, and further calls change
        // nothing.
        if (fontSize < 40){
            fontSize += 2
        }
    }
    fun subFontSize(){
        // The lower bound mirrors the upper one: 12 becomes 10, then calls stop.
        if (fontSize > 10){
            fontSize -= 2
        }
    }
    var fontSize:Int
        get() = preferences.getInt("ReadingThemeManager.fontSize", 20)
        set(value){
            val editor = preferences.edit()
            editor.putInt("ReadingThemeManager.fontSize", value)
            editor.commit()
            pushCurrentTheme()
        }

    var font:String
        get() = preferences.getString("ReadingThemeManager.font", "Roboto")!!
        set(value) {
            val editor = preferences.edit()
            editor.putString("ReadingThemeManager.font", value)
            editor.commit()
            pushCurrentTheme()

        }

    var theme:String
        get() = preferences.getString("ReadingThemeManager.theme", "white")!!
        set(value) {
            val editor = preferences.edit()
            editor.putString("ReadingThemeManager.theme", value)
            editor.commit()
            pushCurrentTheme()
        }
    data class ColorSet(val backgroundColor: Int, val foregroundColor: Int)

    val isDarkBackground: Boolean
    get() = theme=="gray" || theme == "black"

    private fun pushCurrentTheme(){
        push(Unit)
    }

    /**
     * Every color carries alpha 0xff, and toInt() turns the Long literal into the signed ARGB Int
     * that Android color APIs take.
     */
    fun colorSet() = when(theme) {
        "black" -> ColorSet(0xff000000.toInt(), 0xffC4C4C4.toInt())
        "gray" -> ColorSet(0xff041C27.toInt(), 0xffFFFFFF.toInt())
        "yellow" ->ColorSet(0xffFFEFE7.toInt(), 0xff721616.toInt())
        else -> ColorSet(0xffFFFFFF.toInt(), 0xff0079B5.toInt())
    }
}
