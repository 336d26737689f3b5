/*
 * Destructuring operators let a Size or SizeF be unpacked as `val (w, h) = size`, giving width
 * then height as Int or Float, on API 21 and up.
 */
package androidx.core.util

import android.util.Size
import android.util.SizeF
import androidx.annotation.RequiresApi

@RequiresApi(api = 21)
operator fun Size.component1(): Int {
    return getWidth()
}

@RequiresApi(api = 21)
operator fun Size.component2(): Int {
    return getHeight()
}

@RequiresApi(api = 21)
operator fun SizeF.component1(): Float {
    return getWidth()
}

@RequiresApi(api = 21)
operator fun SizeF.component2(): Float {
    return getHeight()
}
