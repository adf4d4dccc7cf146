/*
 * A top bar view that inflates one of two layouts, chosen by a bar mode attribute, and drives a
 * play button, title, a subtitle or elapsed-time line, an icon and a VU view from the playback
 * state. Construction reads the styled attributes, inflates the layout and caches its child views.
 * setPresenter fills the texts and icon, and setListener wires the play button to the base class's
 * listener. Each setPlaybackState call runs updateForState, which first resets the button
 * animation and the VU view, then per state swaps the button image, slides the texts and starts or
 * stops the loading spin and the timer.
 */
package com.garbeno.abssstations.view

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import app.playback.PlaybackState
import app.bindings.TopBarLeftViewBinding
import app.bindings.TopBarRightViewBinding
import icons.IconBinder
import pt.abss.RadioKissFM.R
import model.IconModel

class TopBarView(context: Context, attrs: AttributeSet) : BaseTopBarView(context, attrs) {
    private lateinit var binding: ViewDataBinding
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var timeView: Chronometer
    /**
     * Nullable, unlike the other cached views, so a layout without this id is tolerated and every
     * use goes through a safe call.
     */
    private var vuView: VUView? = null

    private lateinit var iconView: ImageView

    private var playButton: ImageButton? = null
    private var showTime: Boolean = false
    /**
     * Delay before hideVuRunnable runs once setVuVisible(true) has shown the VU view.
     */
    private val delayMillis = 70L
    private lateinit var barMode : BarMode
    /**
     * Separate from the base class's mHandler, so clearing this handler in setVuVisible(false)
     * leaves the 600 ms re-enable post on mHandler untouched.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val hideVuRunnable: Runnable = HideVuRunnable(this)


    /**
     * Runs after the property initializers above, so handler and hideVuRunnable exist before
     * applyAttributes; the START value is then replaced by the one read from the attribute.
     */
    init{
        this.barMode = BarMode.START
        applyAttributes(attrs, 0)
    }

    private fun setVuVisible(visible: Boolean) {
        if (visible) {
            // Showing schedules hideVuRunnable 70 ms later; hiding removes it along with every
            // other callback or message still queued on this handler.
            handler.postDelayed(hideVuRunnable, delayMillis)
            vuView?.visibility = View.VISIBLE
        } else {
            handler.removeCallbacksAndMessages(null)
            vuView?.visibility = View.GONE
        }
    }

    private fun updateForState(state: PlaybackState) {
        // Every state starts from the same reset: any loading spin is cancelled and the VU view is
        // hidden, so only the PLAYING branch shows it again.
        clearButtonAnimation()
        setVuVisible(false)

        // A disabled ImageButton ignores taps, so clicks during the transition are dropped until
        // the post at the end of this method re-enables it 600 ms later.
        playButton?.isEnabled = false
        when (state) {
            PlaybackState.IDLE, PlaybackState.GEO_BLOCKED, PlaybackState.UNKNOWN -> {
                playButton?.setImageResource(R.drawable.selector_playbutton)
                animateTexts(false)
                stopTimer()
            }

            PlaybackState.LOADING -> {
                // Loading leaves the texts where they are and spins the button until the next
                // state update cancels the spin.
                playButton?.setImageResource(R.drawable.selector_loadingbutton)
                startLoadingAnimation()
                stopTimer()
            }

            PlaybackState.PLAYING -> {
                playButton?.setImageResource(R.drawable.selector_stopbutton)
                setVuVisible(true)
                animateTexts(true)
                startTimer()
            }
            else -> {}
        }
        mHandler.postDelayed({ playButton?.isEnabled = true}, 600)
    }

    /**
     * Slides the title up by half its height, and the secondary line (the time when showTime is
     * set, else the subtitle) down by half its own height while fading it in. With show false,
     * both return to translation 0 and the secondary line fades to alpha 0. For example, a 40 px
     * title and a 30 px subtitle end at -20 and +15 after 300 ms.
     */
    private fun animateTexts(show: Boolean) {
        // Heights used for the title and secondary line offsets
        val titleHeight = titleView.height
        val secondHeight = if(showTime)  timeView.height else subtitleView.height
        var moveUpTitle = 0f - titleHeight/2f
        var moveDownSec = 0f + secondHeight/2f
        var alphaAmount = 1f

        if (!show) {
            moveUpTitle = 0f
            moveDownSec = 0f
            alphaAmount = 0f
        }

        // Start title translation
        titleView.animate()
            ?.translationY(moveUpTitle)
            ?.setDuration(300)
            ?.setInterpolator(AccelerateDecelerateInterpolator())
            ?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Update title text after animation ends
                    titleView.text = mPresenter?.title
                }

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {

                }
            })

        // The chronometer gets no end listener, since its text is its own running count and not a
        // presenter value.
        if(this.showTime){

            ViewCompat.animate(timeView)
                .alpha(alphaAmount)
                .translationY(moveDownSec)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())

        } else {
            subtitleView.animate()
                ?.translationY(moveDownSec)
                ?.alpha(alphaAmount)
                ?.setDuration(300)
                ?.setInterpolator(AccelerateDecelerateInterpolator())
                ?.setListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Update subtitle text after animation ends
                        subtitleView.text = mPresenter?.subtitle
                    }

                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {
                    }

                })
        }

    }

    private fun startTimer(){
        // Both timer helpers do nothing when showTime is false, because the time line is then
        // GONE.
        if (!this.showTime) return
        timeView.base = SystemClock.elapsedRealtime() // Reset
        timeView.start()
    }

    private fun startLoadingAnimation(){
        val infinitelyRotate =
            AnimationUtils.loadAnimation(context, R.anim.refresh_rotate).apply {
                // With an INFINITE repeat, the spin only ends when clearButtonAnimation cancels it
                // on the next state update.
                repeatCount = Animation.INFINITE
            }
        playButton?.startAnimation(infinitelyRotate)
    }

    private fun stopTimer(){
        if (!this.showTime) return
        timeView.stop()
    }

    private fun clearButtonAnimation(){
        playButton?.let{
            it.animation?.cancel()
        }
    }

    override fun applyAttributes(attrs: AttributeSet, defStyleAttr: Int) {
        // Extract custom attributes
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TopBarView, defStyleAttr, 0)
        // The bar mode ordinal. The default 0 gives the first BarMode, and a value
        // past the last constant throws.
        barMode = BarMode.values()[ta.getInt(R.styleable.TopBarView_barMode, 0)]
        showTime = ta.getBoolean(R.styleable.TopBarView_showTime, false)  // Read the boolean attribute
        ta.recycle()

        // Inflate the custom layout
        val inflater = LayoutInflater.from(context)
        // START picks the left layout and any other mode picks the right one. Both are inflated
        // attached to this view. The title, subtitle, time and icon lookups below must find their
        // ids, since they go into non-null fields, while vuView and playButton may be absent.
        val binding: ViewDataBinding = if(barMode == BarMode.START){
            TopBarLeftViewBinding.inflate(inflater, this, true)
        } else {
            TopBarRightViewBinding.inflate(inflater, this, true)
        }
        this.binding = binding

        // Find the views in the custom layout
        val rootView: View = binding.root
        titleView = rootView.findViewById(R.id.tvTitle)
        subtitleView = rootView.findViewById(R.id.tvSubtitle)
        timeView = rootView.findViewById(R.id.tvTime)
        vuView = rootView.findViewById(R.id.vuView)
        iconView = rootView.findViewById(R.id.ivIcon)
        playButton = rootView.findViewById(R.id.btnPlay)

        // Set title = uppercase ALL
        titleView.isAllCaps = true

        // Set the alpha to 0
        timeView.alpha = 0f
        // Both secondary lines start at alpha 0; animateTexts fades in whichever one showTime
        // makes visible.
        subtitleView.alpha = 0f

        vuView?.setMaximalValue(100)
        // VU bar is visible when playing starts

        // Set the visibility of the view based on the boolean attribute
        if (this.showTime) {
            subtitleView.visibility = GONE
            timeView.visibility = VISIBLE
        } else {
            subtitleView.visibility = VISIBLE
            timeView.visibility = GONE
        }
    }

    override fun setListener(eventListener : TopBarLabelsListener?){
        super.setListener(eventListener)
        // Initialize stuff with the eventListener
        if(eventListener == null){
            playButton?.setOnClickListener(null)
        }
        else{
            // The click reads the base class's mListener, not the captured eventListener, so it
            // reaches whatever listener is current at tap time.
            playButton?.setOnClickListener{ mListener?.onPlayClicked(false) }
        }
    }

    override fun setPlaybackState(state: PlaybackState) {
        super.setPlaybackState(state)
        // Passes the base class's mPlaybackState, read after super has run, rather than the
        // argument itself.
        updateForState(this.mPlaybackState)
    }

    override fun setPresenter(presenter: TopBarLabelsPresenter?){
        super.setPresenter(presenter)
        // title and subtitle come from the base class. A null presenter gives the icon an
        // IconModel built from null and 0.
        titleView.text = title
        subtitleView.text = subtitle
        IconBinder.bind(iconView, presenter?.icon ?: IconModel(null,0))
    }

}
