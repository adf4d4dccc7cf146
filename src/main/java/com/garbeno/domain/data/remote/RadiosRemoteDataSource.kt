/*
 * Fetches this app's radio list and maps each server radio to the domain model; a network, parse
 * or mapping error comes back as a failed Result, never as a thrown exception.
 */
package com.garbeno.domain.data.remote

import com.garbeno.domain.data.remote.model.asDomainModel
import model.Radio

/** Reads the radio list of app [appId] from the server and posts the contact form. */
class RadiosRemoteDataSource(private val appId: Long, private val api: RadiosApi) {

    suspend fun findAll(): Result<List<Radio>> = runCatching {
        api.radios(appId).radios.map { it.asDomainModel() }
    }

    /** True when the server took the form; a refusal or no connection is false. */
    suspend fun postSendEmail(radioId: Long, params: Map<String, String>): Boolean =
        runCatching { api.sendEmail(radioId, params).isSuccessful }.getOrDefault(false)
}
