/*
 * Pins Groupie's GroupAdapter to nullable GroupieViewHolder; left open so it can be subclassed.
 */
package co.i84000.readingroom.pages.global

import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

open class AnyGroupAdapter : GroupAdapter<GroupieViewHolder?>()
