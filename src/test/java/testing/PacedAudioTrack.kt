package testing

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Robolectric's audio output paced like a device's: once playing, the playhead moves with the clock
 * and never passes what was written. The plain shadow plays all it is given the moment it gets it,
 * so a stream would end as soon as it is ready.
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playingSince = -1L

    @Implementation
    override fun play() {
        super.play()
        playingSince = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun flush() {
        super.flush()
        playingSince = -1L
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        if (playingSince < 0) return 0
        val played = (SystemClock.uptimeMillis() - playingSince) * track.sampleRate / 1000
        return minOf(super.getPlaybackHeadPosition().toLong(), played).toInt()
    }
}
