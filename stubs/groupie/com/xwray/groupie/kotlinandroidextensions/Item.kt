// Stand-in for Groupie's kotlin-android-extensions Item and GroupieViewHolder, the non-generic pair.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

open class GroupieViewHolder(view: View) : com.xwray.groupie.GroupieViewHolder(view)

abstract class Item : com.xwray.groupie.Item<GroupieViewHolder>() {
    override fun createViewHolder(itemView: View): GroupieViewHolder = GroupieViewHolder(itemView)
}
