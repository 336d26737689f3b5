/*
 * On any error, sets GlobalConfig.config.isConfigured to false, so the shared configuration is
 * marked as not applied.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.GlobalConfig
import io.reactivex.functions.Consumer

internal object LoadingFlagResetter : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        GlobalConfig.config.isConfigured = false
    }
}
