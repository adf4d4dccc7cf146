/*
 * Holds the server address and JSON parser that RadiosApi.create reads, and reads the bundled
 * radio list from the app's assets.
 */
package com.garbeno.domain.data.remote

import android.content.res.AssetManager
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object APIUtils {

    /** Set by AppContainer.setup from the server_url setting before any RadiosApi is made. */
    var baseUrl: String = "http://localhost:8089/"

    /**
     * Turns JSON names such as image_url into fields such as imageUrl; the Remote model classes
     * depend on this mapping.
     */
    val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    /** The radio list bundled with the app, in the server's JSON form. */
    fun getStringFromDataFile(assets: AssetManager): String =
        assets.open("data.json").bufferedReader().use { it.readText() }
}
