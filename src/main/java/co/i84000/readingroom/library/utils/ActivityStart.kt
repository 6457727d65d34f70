/*
 * Starts activities, or fragments hosted in FragmentContainerActivity, from a Context, an Activity
 * or a Fragment. A fragment class is sent as an intent extra under FragmentClassID. A fragment
 * instance instead waits in an in-memory map under a random UUID, which is sent as
 * FragmentObjectID, and fetchFragment hands it back once.
 */
package co.i84000.readingroom.library.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import co.i84000.readingroom.pages.entry.FragmentContainerActivity
import java.util.UUID
import kotlin.reflect.KClass

const val FragmentClassID = "FragmentClassID"
const val FragmentObjectID = "FragmentObjectID"

private val fragmentsTempContainer = mutableMapOf<UUID, Fragment>()

/**
 * The entry is removed as it is read, so a second fetch with the same id returns null.
 */
fun fetchFragment(id: UUID): Fragment? {
    return fragmentsTempContainer.remove(id)
}

fun startFragment(context: Context, kc: KClass<out Fragment>) {
    val intent = Intent(context, FragmentContainerActivity::class.java)
    intent.putExtra(FragmentClassID, kc.java)
    context.startActivity(intent)
}

fun startActivity(context: Context, kc: KClass<out Activity>) {
    context.startActivity(Intent(context, kc.java))
}

fun startFragment(context: Context, fragment: Fragment) {
    val intent = Intent(context, FragmentContainerActivity::class.java)
    val uuid = UUID.randomUUID()
    intent.putExtra(FragmentObjectID, uuid)
    fragmentsTempContainer[uuid] = fragment
    context.startActivity(intent)
}

fun Fragment.startFragment(fragment: Fragment) {
    // Throws if this fragment is not attached to a context.
    startFragment(context!!, fragment)
}

fun Fragment.startFrom(context: Context) {
    startFragment(context, this)
}

fun Activity.startActivity(kc: KClass<out Activity>) {
    startActivity(this, kc)
}

fun Fragment.startActivity(kc: KClass<out Activity>) {
    startActivity(context!!, kc)
}

fun Activity.startFragment(kc: KClass<out Fragment>) {
    startFragment(this, kc)
}

fun Fragment.startFragment(kc: KClass<out Fragment>) {
    startFragment(context!!, kc)
}
