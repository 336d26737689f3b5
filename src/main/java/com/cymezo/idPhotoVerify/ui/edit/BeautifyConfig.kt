/*
 * Holds the fixed list of beauty adjustments and builds key-to-value maps from it. The list has
 * six top-level entries, and the eye entry groups two child entries, one for each eye.
 * defaultValues flattens the list into one entry per adjustable key, each set to 0. scaleValues
 * lays caller values over those defaults, and getItems hands the same list to the UI.
 */
package com.cymezo.idPhotoVerify.ui.edit

import com.cymezo.idPhotoVerify.R

/**
 * Builds a new map on each call, so callers can change it freely; with the current list it holds
 * seven keys: facelift, skinwhite, skinsoft, leyelarge, reyelarge, mouthlarge and coseye.
 */
fun defaultValues(): HashMap<String, Int> {
    val hashMap = HashMap<String, Int>()
    for (item in items) {
        // An entry with children adds only its children's keys, never its own, so the eye group
        // never gets a key of its own.
        if (item.children != null) {
            for (child in item.children) {
                hashMap[child.key] = 0
            }
        } else {
            // Entries without children are leaves, so their own key is the adjustable one.
            hashMap[item.key] = 0
        }
    }
    return hashMap
}

// Starts from the defaults and stores each given value doubled
fun scaleValues(map: Map<String, Int>?) : Map<String, Int> {
    return defaultValues().apply {
        // A null map returns the all-zero defaults, keys that are not in the list are added as
        // well, and a null value is stored as 0; for example {skinwhite=3} gives skinwhite=6 with
        // every other key at 0.
        map?.keys?.forEach {
            set(it, (map[it] ?: 0) * 2)
        }
    }
}


/**
 * Returns the shared list itself rather than a copy.
 */
fun getItems(): List<BeautifyItem> {
    return items
}

/**
 * Every entry has order 0 and span 5, so on-screen order comes only from list position.
 */
private val items = listOf<BeautifyItem>(
        BeautifyItem(
                R.drawable.icon_beaufity_thin,
                R.drawable.icon_beaufity_thin_selected,
                "瘦脸",
                "facelift",
                0,
                5
        ),
        BeautifyItem(
                R.drawable.icon_beautify_white,
                R.drawable.icon_beautify_white_selected,
                "美白",
                "skinwhite",
                0,
                5
        ),
        BeautifyItem(
                R.drawable.icon_beautify_soft,
                R.drawable.icon_beautify_soft_selected,
                "磨皮",
                "skinsoft",
                0,
                5
        ),

        BeautifyItem(
                R.drawable.icon_beautify_eye,
                R.drawable.icon_beautify_eye_selected,
                "眼睛",
                "",
                0,
                5,
                children = listOf(
                        BeautifyItem(
                                R.drawable.icon_beautify_eye,
                                R.drawable.icon_beautify_eye_selected,
                                "左眼",
                                "leyelarge",
                                0,
                                5
                        ),
                        BeautifyItem(
                                R.drawable.icon_beautify_eye,
                                R.drawable.icon_beautify_eye_selected,
                                "右眼",
                                "reyelarge",
                                0,
                                5
                        )
                )
        ),

        BeautifyItem(
                R.drawable.icon_beautify_mouth,
                R.drawable.icon_beautify_mouth_selected,
                "嘴巴",
                "mouthlarge",
                0,
                5
        ),
        BeautifyItem(
                R.drawable.icon_beautify_coseye,
                R.drawable.icon_beautify_coseye_selected,
                "美瞳",
                "coseye",
                0,
                5
        )
)
