/*
 * Holds the Application and hands it out as the Context for other providers.
 */
package com.cymezo.idPhotoVerify.di.module

import android.app.Application
import android.content.Context

class AppModule(private val application: Application) {
    fun provideContext(): Context = application
}
