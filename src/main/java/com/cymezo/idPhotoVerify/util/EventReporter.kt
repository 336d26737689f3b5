/*
 * Sends analytics events to Umeng's MobclickAgent, always using the App.instance context.
 */
package com.cymezo.idPhotoVerify.util

import com.cymezo.idPhotoVerify.App
import com.umeng.analytics.MobclickAgent
import java.util.HashMap

object EventReporter {

    private fun reportEventParam(eventId: String, key: String, value: String) {
        val map = HashMap<String,String>()
        map[key] = value
        MobclickAgent.onEvent(App.instance,eventId,map)
    }
    fun reportEvent(name: String){
        MobclickAgent.onEvent(App.instance,name)
    }

    /**
     * Sends event id "3" with a single "url" parameter.
     */
    fun reportUrl(url: String) =  reportEventParam("3", "url", url)

}
