/*
 * Value type for a stations row; equality covers every field, so a change of isPlaying makes a
 * different Station.
 */
package com.garbeno.abssstations.ui.component

/** One entry of the stations list: a radio's audio, or its video with the address to play. */
data class Station(
    val radioId: Long,
    val type: Type,
    val name: String,
    val isPlaying: Boolean,
    val videoUrl: String? = null,
) {
    enum class Type { audio, video }
}
