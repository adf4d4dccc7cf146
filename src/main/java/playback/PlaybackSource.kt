package playback

/** Where the radio plays: on the phone or on a cast device. */
enum class PlaybackSource { LOCAL, REMOTE }
