/*
 * Stores settings and user fields as strings in the default shared preferences of the `App`
 * instance. Typed properties wrap `putString` and `getString` with fixed keys and defaults. The
 * search history list is kept as a JSON string through the app's Gson. Writes use `apply`, so they
 * are saved to disk in the background.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.reflect.TypeToken
import com.cymezo.idPhotoVerify.App
import java.util.Collections

object SharedPreferenceHelper {

    /**
     * Captures the generic `List<String>` type, which Gson needs to parse the JSON into the right
     * element type.
     */
    private val listType = object : TypeToken<List<String>>() {

    }.type

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.instance)

    @JvmStatic
    fun putString(key: String, value: String) {
        LogUtil.li("SharedPreferences $key")
        // `apply` updates the in-memory values at once, so reads made right after see the new
        // value before it reaches disk.
        preferences.edit().putString(key, value).apply()
    }

    @JvmStatic
    @JvmOverloads
    fun getString(key: String, defValue: String = ""): String {
        // The `!!` relies on the non-null default being returned when the key is missing.
        return preferences.getString(key, defValue)!!
    }

    object Session {
        fun setUserId(userId: String) {
            // Writes through the outer `userId` property, so the value ends up under the key
            // `user_id` in the default store.
            SharedPreferenceHelper.userId = userId
        }
    }

    var credential: String
        set(credential) = putString("credential", credential)
        get() = getString("credential", "")

    var wechatId:String
            get()= getString("wechat_id","example_wechat_id")
            set(wechatId){ putString("wechat_id",wechatId)}

    var phoneNumber:String
        get() = getString("phone_number","13800000000")
        set(phoneNumber) {putString("phone_number", phoneNumber)}
    var printPhoneNumber:String
        get() = getString("Print_phone_number","13900000000")
        set(phoneNumber) {putString("Print_phone_number", phoneNumber)}


    var userId: String
        set(userId) = putString("user_id", userId)
        get() {
            var id  = getString("user_id", "")
            // When the default store has no user id, it falls back to a separate preferences file
            // named `user_id`. The value found there is not copied back.
            if(id.length == 0)
                id = App.instance.getSharedPreferences("user_id", Context.MODE_PRIVATE).getString("user_id", "")!!
            return id
        }


    var channel: String
        set(channel) = putString("channel", channel)
        get() = getString("channel", "")

    var cachedSearchHistory: List<String>
        get() {
            val cache = getString("cache_search_word", "")
            // An empty string means nothing was saved, so an empty list is returned instead of
            // parsing.
            return if (cache.isEmpty()) Collections.emptyList() else App.component().gson().fromJson<List<String>>(cache, listType)
        }
        set(words) {
            val json = App.component().gson().toJson(words)
            putString("cache_search_word", json)
        }
}
