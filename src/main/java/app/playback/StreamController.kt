/*
 * Both methods only ask StreamService to stop its stream, so a cast taking over and a final
 * teardown have the same local effect.
 */
package app.playback

import android.content.Context
import com.garbeno.abssstations.service.StreamService

/** The local audio stream as the main screen hands it over: to the cast device, or to nobody. */
class StreamController(private val context: Context) {

    /** The cast device plays now, so the phone stops. */
    fun onCastStarted() {
        StreamService.stopStream(context)
    }

    /** The main screen is gone for good, so nothing keeps playing locally. */
    fun clear() {
        StreamService.stopStream(context)
    }
}
