/*
 * The outer JSON object of the radio list: one radios array.
 */
package com.garbeno.domain.data.remote

import com.garbeno.domain.data.remote.model.RemoteRadio

data class RadiosResponse(val radios: List<RemoteRadio>)
