package com.cymezo.idPhotoVerify.ui.web

import android.content.Context
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.functions.Consumer
import okhttp3.HttpUrl

class PrintingWebActivity {
    companion object {
        internal class PrintingAction(
            private val printResponses: List<PrintResponse>,
            private val isMarriage: Boolean?,
            private val sheets: ArrayList<PrintResponse>,
            private val context: Context
        ) : () -> Unit {

            override fun invoke() = submit()

            private fun submit() {
                LogUtil.log(authHeader)
                val builder = HttpUrl.parse(GlobalConfig.config.serverUrl)!!.newBuilder()
                    .addQueryParameter("spec_name", printResponses[0].specName)
                    .addQueryParameter("sheets_number", printResponses[0].unitPerPrinting.toString())
                    .addQueryParameter("token", authHeader)
                    .addQueryParameter("payment", paymentMethods)
                if (isMarriage!!) {
                    builder.addEncodedQueryParameter("isMarriage", "isMarriage")
                }
                if (sheets.size > 1) {
                    builder.addQueryParameter("data", createJson(printResponses))
                }
                builder
                    .addQueryParameter("image_url", printResponses[0].imageUrl)
                val currentWebUrl = builder.build().toString()

                start(context, currentWebUrl, sheets)
            }
        }

        internal class OpenOrderAction(private val context: Context) : () -> Unit {
            override fun invoke() = openOrder()
            private fun openOrder() {
                val url = HttpUrl.parse(GlobalConfig.config.serverUrl)!!
                    .newBuilder()
                    .addQueryParameter("route_to", "order")
                    .addQueryParameter("token", authHeader)
                    .addQueryParameter("payment", paymentMethods)
                    .build()
                    .toString()
                start(context, url)
            }
        }
    }

    object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtil.showError(t)
        }

    }
}
