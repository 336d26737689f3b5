/*
 * Holds a tab's selected and unselected icon views and its label.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.widget.ImageView
import android.widget.TextView

class TabViewHolder(
        val selected: ImageView,
        val unselected: ImageView,
        val text: TextView)
