/*
 * RxJava Action that, when run, passes the list held since construction to the stored callback, so
 * the callback sees that list's contents at run time.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.model.http.FigureSerialNumberResponse
import io.reactivex.functions.Action

internal class ListCallbackAction(private val callback: (List<FigureSerialNumberResponse>) -> Unit, private val items: List<FigureSerialNumberResponse>) : Action {
    override fun run() {
        callback.invoke(items)
    }
}
