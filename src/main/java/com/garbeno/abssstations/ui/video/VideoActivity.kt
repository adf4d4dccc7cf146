/*
 * Hosts MainVideoFragment for one channel and stream, read from the extras that start puts in the
 * intent, and forwards picture-in-picture requests to PipController. The fragment is added only on
 * a fresh start, and start opens the screen for a result.
 */
package com.garbeno.abssstations.ui.video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.attrs.PipHost
import core.PipController
import pt.abss.RadioKissFM.R

/** A radio's video stream on a screen of its own (links of the home page). */
class VideoActivity : AppCompatActivity(), PipHost {

    /**
     * Created with the activity itself while the activity instance is being built.
     */
    private val pipController = PipController(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme must come before super.onCreate and setContentView so the views are created
        // with this theme.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            // A missing extra reads as 0.
            val fragment = MainVideoFragment.newInstance(
                intent.getLongExtra(KEY_CHANNEL_ID, 0L),
                intent.getLongExtra(KEY_STREAM_ID, 0L),
            )
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
        }
    }

    override fun setPipEnabled(enabled: Boolean) {
        pipController.setEnabled(enabled)
    }

    override fun onPipStopped() {}

    override fun enterPip() {
        pipController.enter()
    }

    companion object {
        private const val KEY_CHANNEL_ID = "key_channel_id"
        private const val KEY_STREAM_ID = "key_stream_id"

        /** The caller's screen gets request code 234 back when the video ends. */
        fun start(activity: Activity, channelId: Long, streamId: Long) {
            val intent = Intent(activity, VideoActivity::class.java)
                .putExtra(KEY_CHANNEL_ID, channelId)
                .putExtra(KEY_STREAM_ID, streamId)
            activity.startActivityForResult(intent, 234)
        }
    }
}
