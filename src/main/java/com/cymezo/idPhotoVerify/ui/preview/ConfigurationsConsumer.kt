/*
 * Hands each Configurations value it receives to GlobalConfig.config.applyConfigurations, so every
 * emission updates the shared app-wide configuration.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.model.http.Configurations
import io.reactivex.functions.Consumer

internal object ConfigurationsConsumer : Consumer<Configurations> {
    override fun accept(it: Configurations) {
        GlobalConfig.config.applyConfigurations(it)
    }
}
