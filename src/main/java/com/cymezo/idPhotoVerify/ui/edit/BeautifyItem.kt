/*
 * One beauty adjustment: icons, label, value key, and optional sub-items.
 */
package com.cymezo.idPhotoVerify.ui.edit

class BeautifyItem(val icon: Int, val selectedIcon: Int, val name: String, val key: String, val order: Int, val span: Int, val children: List<BeautifyItem>? = null)
