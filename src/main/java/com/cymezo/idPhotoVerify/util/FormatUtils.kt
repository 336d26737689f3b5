/*
 * Converts cent amounts to display prices and reformats date strings between two patterns.
 */
package com.cymezo.idPhotoVerify.util

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FormatUtils {
    /**
     * 将小分钱单位转为大分钱单位
     */
    @JvmOverloads
    fun formatPrice(price: Long, hasDecimals: Boolean = true): String {
        // With decimals, 1990 gives "19.90"; without, the amount is rounded half-up to two places
        // and trailing zeros are stripped, so 1990 gives "19.9" and 2000 gives "20".
        return if (hasDecimals) {
            val format = "######0.00"
            val decimalFormat = DecimalFormat(format)
            decimalFormat.format((price.toDouble() / 100))
        } else {
            // Zero is answered directly as "0" without going through BigDecimal.
            if (price == 0L) "0" else {
                BigDecimal.valueOf(price).divide(BigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP)
                        .stripTrailingZeros().toPlainString()
            }
        }
    }

    fun formatPrice(price: Int, hasDecimals: Boolean = true) = formatPrice(price.toLong(), hasDecimals)

    fun convertDateFormat(src: String,srcFormat: String,dstFormat: String): String {
        val srcFormatter = SimpleDateFormat(srcFormat, Locale.getDefault())
        val dstFormatter = SimpleDateFormat(dstFormat, Locale.getDefault())
        // An unparseable source is logged and yields an empty string; both patterns use the
        // default locale.
        val date: Date = try {
            srcFormatter.parse(src)
        } catch (e: ParseException) {
            LogUtil.log(e.localizedMessage)
            return ""
        }
        return dstFormatter.format(date)
    }
}
