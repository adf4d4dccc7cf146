/*
 * Shows a title, a subtitle or a running chronometer, an image and a play/stop button in the top
 * bar, and animates them as playback state changes. setPlaybackState drives it: it swaps the
 * button icon, starts or stops the loading rotation and the chronometer, and calls animateLabels
 * to slide the title up and fade the secondary label in while playing, or back again otherwise.
 * Texts come from the presenter: they are set at once in setPresenter and refreshed when each
 * label animation ends. The button is disabled on every state change and re-enabled after
 * animationDelay through the base class's mHandler.
 */
package com.garbeno.abssstations.view

import android.animation.Animator
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.view.isVisible
import app.bindings.TopBarLabelsBinding
import app.playback.PlaybackState
import pt.abss.RadioKissFM.R

class TopBarLabelsView(context: Context, attrs: AttributeSet) : BaseTopBarView(context, attrs) {

    /**
     * Milliseconds, used both as the label animations' start delay and as the time the play button
     * stays disabled after a state change.
     */
    private val animationDelay: Long = 600

    private lateinit var binding: TopBarLabelsBinding


    /**
     * Decides whether tvTime or tvSubtitle is the secondary label in animateLabels, and whether
     * the chronometer runs at all.
     */
    private var chronometerEnabled = false


    override fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        binding = TopBarLabelsBinding.inflate(LayoutInflater.from(context), this, true)

        binding.mTitle.isAllCaps = true

        // The secondary labels and the image start transparent and INVISIBLE, which keeps them
        // laid out so animateLabels can read their heights.
        binding.tvSubtitle.alpha = 0f
        binding.tvSubtitle.visibility = INVISIBLE

        binding.tvTime.alpha = 0f
        binding.tvTime.visibility = INVISIBLE

        binding.mImage.alpha = 0f
        binding.mImage.visibility = INVISIBLE

        binding.btnPlay.isVisible = true
    }

    var isChronometerEnabled: Boolean
        get() = chronometerEnabled
        set(enabled) {
            chronometerEnabled = enabled
            // Only toggles tvTime; which label actually shows is settled again by the next
            // animateLabels call.
            binding.tvTime.isVisible = enabled
        }

    override fun setListener(listener: TopBarLabelsListener?) {
        super.setListener(listener)
        if (listener == null) {
            // With no listener, the button gets no click handler at all.
            binding.btnPlay.setOnClickListener(null)
        } else {
            binding.btnPlay.setOnClickListener { view -> onButtonClicked(this, view) }
        }
    }

    private fun onButtonClicked(owner: TopBarLabelsView, view: View?) {
        // Stops any running View Animation on the bar's views, such as the loading rotation,
        // before reporting the tap; onPlayClicked always receives false from here.
        owner.clearAnimations()
        owner.mListener?.onPlayClicked(false)
    }

    override fun setPlaybackState(state: PlaybackState) {
        super.setPlaybackState(state)
        // Cancelled up front so that only LOADING, which restarts it, leaves the button spinning.
        clearRotateAnimation()
        binding.btnPlay.isEnabled = false
        when (state) {
            PlaybackState.IDLE, PlaybackState.UNKNOWN, PlaybackState.GEO_BLOCKED -> {
                binding.btnPlay.setImageResource(R.drawable.selector_playbutton)
                animateLabels(false)
                stopChronometer()
            }

            PlaybackState.LOADING -> {
                binding.btnPlay.setImageResource(R.drawable.selector_loadingbutton)
                startRotateAnimation()
                stopChronometer()
            }

            PlaybackState.PLAYING -> {
                binding.btnPlay.setImageResource(R.drawable.selector_stopbutton)
                // Posted to mImage's queue rather than run inline, so the animation starts after
                // this call returns.
                binding.mImage.post { animateLabels(true) }
                startChronometer()
            }

            else -> {}
        }
        // Runs on every state change; rapid changes each queue their own re-enable, and none is
        // cancelled.
        mHandler.postDelayed({ binding.btnPlay.isEnabled = true }, animationDelay)
    }


    override fun setPresenter(presenter: TopBarLabelsPresenter?) {
        super.setPresenter(presenter)
        binding.mTitle.text = title
        binding.tvSubtitle.text = subtitle
    }


    // Moves the title up and fades in the subtitle (or chronometer) below it; reverses when hidden.
    private fun animateLabels(visible: Boolean) {
        // With a 40 px title and a 30 px secondary label, showing moves the title to -20 and the
        // label to +15 at alpha 1; hiding returns both to 0 and fades the label to alpha 0. The
        // title's alpha is 1 in both cases.
        var targetTitleYTranslation = 0f
        var targetSubtitleYTranslation: Float
        val targetTitleAlpha = 1f
        val targetSubtitleAlpha: Float

        val titleHeight = binding.mTitle.measuredHeight
        val subtitleHeight =
            if (chronometerEnabled) binding.tvTime.height else binding.tvSubtitle.height
        val imageHeight = binding.mImage.measuredHeight

        val subtitleHeightOverTwo = subtitleHeight.toFloat() / 2.0f
        val titleHeightOverTwo = titleHeight.toFloat() / 2.0f

        val titleY = 0f - titleHeightOverTwo
        targetSubtitleYTranslation = subtitleHeightOverTwo + 0f

        if (!visible) {
            targetSubtitleAlpha = 0f
            targetSubtitleYTranslation = 0f
        } else {
            targetTitleYTranslation = titleY
            targetSubtitleAlpha = 1f
        }
        // Starts after animationDelay and lasts 300 ms; when it ends, the title text is replaced
        // with the presenter's current title, or null if there is no presenter.
        binding.mTitle.animate()
            .setStartDelay(animationDelay)
            .translationY(targetTitleYTranslation)
            .setDuration(300)
            .alpha(targetTitleAlpha)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        binding.mTitle.text = mPresenter?.title
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
        val view: View
        val currentAlpha: Float
        // Only the chosen label is made VISIBLE and animated; the other is hidden at once, without
        // animation.
        if (chronometerEnabled) {
            view = binding.tvTime
            currentAlpha = binding.tvTime.alpha
            binding.tvTime.visibility = VISIBLE
            binding.tvSubtitle.visibility = INVISIBLE
        } else {
            binding.tvTime.visibility = INVISIBLE
            binding.tvSubtitle.visibility = VISIBLE
            view = binding.tvSubtitle
            currentAlpha = binding.tvSubtitle.alpha
        }
        // Skips the animation when the label is already at its target alpha, e.g. hiding a label
        // already at 0, so its text is not refreshed in that case either.
        if (targetSubtitleAlpha != currentAlpha) {
            view.animate()
                .translationY(targetSubtitleYTranslation)
                .setStartDelay(animationDelay)
                .setDuration(300)
                .alpha(targetSubtitleAlpha)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            // tvSubtitle shows while the chronometer is off; its text then
                            // follows the presenter.
                            if (!isChronometerEnabled) {
                                binding.tvSubtitle.text = mPresenter?.subtitle
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
        }
    }

    private fun clearAnimations() {
        // clearAnimation stops View Animations such as the rotation; it does not touch the
        // animate() property animations used by animateLabels.
        binding.btnPlay.clearAnimation()
        binding.mTitle.clearAnimation()
        binding.tvSubtitle.clearAnimation()
        binding.tvTime.clearAnimation()
        binding.mImage.clearAnimation()
    }

    private fun startChronometer() {
        if (!chronometerEnabled) return

        // Setting base to the current time makes the displayed time count from zero each time
        // PLAYING starts.
        binding.tvTime.base = SystemClock.elapsedRealtime()
        binding.tvTime.start()
    }

    private fun stopChronometer() {
        if (!chronometerEnabled) return

        binding.tvTime.stop()
    }


    private fun startRotateAnimation() {
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.refresh_rotate)
        // Repeats until clearRotateAnimation or clearAnimations stops it.
        rotateAnimation.repeatCount = Animation.INFINITE
        binding.btnPlay.startAnimation(rotateAnimation)
    }

    private fun clearRotateAnimation() {
        // Cancels only btnPlay's current Animation, if there is one.
        val animation = binding.btnPlay.animation
        animation?.cancel()
    }
}
