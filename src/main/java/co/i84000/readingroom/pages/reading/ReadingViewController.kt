package co.i84000.readingroom.pages.reading

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

/**
 * Children are disabled or enabled first, then the view itself.
 */
fun View.setAllEnable(enable:Boolean){
    if (this is ViewGroup){
        this.children.forEach {
            it.setAllEnable(enable)
        }
    }
    setEnabled(enable)
}
