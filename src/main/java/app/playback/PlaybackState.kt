/*
 * The playback states the audio and video sides publish to observers.
 */
package app.playback

enum class PlaybackState { IDLE, LOADING, PLAYING, UNKNOWN, GEO_BLOCKED }
