// Stand-in for Groupie's GroupieViewHolder.
package com.xwray.groupie

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class GroupieViewHolder(view: View) : RecyclerView.ViewHolder(view)
