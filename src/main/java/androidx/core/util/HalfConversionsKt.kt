/*
 * Extension functions wrap a short (read as raw half-precision bits), a float, a parsed string or
 * a double in android.util.Half; a double is narrowed to float first.
 */
package androidx.core.util

import android.util.Half
import androidx.annotation.RequiresApi

@RequiresApi(api = 26)
fun Short.toHalf(): Half {
    return Half.valueOf(this)
}

@RequiresApi(api = 26)
fun Float.toHalf(): Half {
    return Half.valueOf(this)
}

@RequiresApi(api = 26)
fun String.toHalf(): Half {
    val valueOf: Half = Half.valueOf(this)
    return valueOf
}

@RequiresApi(api = 26)
fun Double.toHalf(): Half {
    return Half.valueOf(toFloat())
}
