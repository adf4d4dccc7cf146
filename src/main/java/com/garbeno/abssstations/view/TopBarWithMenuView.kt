/*
 * A top bar variant with a menu button, built on one generated binding. It follows the play-button
 * handling of the plain top bar but animates the title and an icon instead of the secondary text
 * line. applyAttributes inflates the layout and sets the initial caps, alpha and visibility, and
 * setListener wires both buttons to the base class's mListener. setPlaybackState posts
 * updateForState to the main looper, which swaps the button image, disables the button for 600 ms,
 * moves the title, fades the icon in or out and runs the chronometer only when showTime is set.
 */
package com.garbeno.abssstations.view

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.view.ViewCompat
import app.playback.PlaybackState
import app.bindings.TopBarWithMenuViewBinding
import pt.abss.RadioKissFM.R

class TopBarWithMenuView(context: Context, attrs: AttributeSet) : BaseTopBarView(context, attrs) {
    /**
     * Declared before the init block, so its null initializer runs first and the binding assigned
     * in applyAttributes is kept.
     */
    private var binding: TopBarWithMenuViewBinding? = null

    private var showTime: Boolean = false

    init{
        applyAttributes(attrs, 0)
    }

    private fun updateForState(playbackState : PlaybackState){
        // The button is disabled during each transition, and the post at the end of this method
        // re-enables it after 600 ms through mHandler.
        binding?.playButton?.isEnabled = false
        when(playbackState){
            PlaybackState.IDLE, PlaybackState.GEO_BLOCKED, PlaybackState.UNKNOWN -> {
                binding?.playButton?.setImageResource(R.drawable.selector_playbutton)
                animateViews(false)
                stopTimer()
            }
            // Loading does not spin the button here. It only resets the title offset and hides the
            // icon, like the idle states.
            PlaybackState.LOADING -> {
                binding?.playButton?.setImageResource(R.drawable.selector_loadingbutton)
                animateViews(false)
                stopTimer()
            }
            PlaybackState.PLAYING -> {
                binding?.playButton?.setImageResource(R.drawable.selector_stopbutton)
                animateViews(true)
                startTimer()
            }
            else -> {}
        }
        mHandler.postDelayed({ binding?.playButton?.isEnabled = true}, 600)    }


    /**
     * Offsets are half the measured heights, with 0 when the binding or a view is missing. For
     * example, a 48 px title moves to -24 and a 32 px icon to +16 while fading to alpha 1. With
     * show false, both return to 0 and the icon fades to alpha 0.
     */
    private fun animateViews(show: Boolean) {
        // Heights used for the title and icon offsets
        val titleHeight = binding?.titleView?.height ?: 0
        val iconHeight = binding?.iconView?.height ?: 0

        var moveUpTitle = 0f - titleHeight/2f
        var moveDownSec = 0f + iconHeight/2f
        var alphaAmount = 1f

        if (!show) {
            moveUpTitle = 0f
            moveDownSec = 0f
            alphaAmount = 0f
        }

        binding?.titleView?.animate()
            ?.translationY(moveUpTitle)
            ?.setDuration(300)
            ?.setInterpolator(AccelerateDecelerateInterpolator())
            ?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Update title text after animation ends
                    binding?.titleView?.text = mPresenter?.title
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {

                }
            })

        // This second title animation sets the same target translation and also drives the title's
        // alpha to 1 whether showing or hiding.
        binding?.titleView?.let {
            ViewCompat.animate(it)
                .translationY(moveUpTitle)
                .setDuration(300)
                .alpha(1f)
                .setInterpolator(AccelerateDecelerateInterpolator())
        }


        binding?.iconView?.let {
            ViewCompat.animate(it)
                .alpha(alphaAmount)
                .translationY(moveDownSec)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
        }

    }

    private fun startTimer(){
        // The timer runs only when showTime is set, and its base is taken from elapsedRealtime so
        // the count restarts at zero.
        if (!this.showTime) return
        binding?.timeView?.base = SystemClock.elapsedRealtime() // Reset
        binding?.timeView?.start()
    }

    private fun stopTimer(){
        if (!this.showTime) return
        binding?.timeView?.stop()
    }


    override fun applyAttributes(attrs: AttributeSet, defStyleAttr: Int) {
        // Extract custom attributes
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TopBarView, defStyleAttr, 0)
        // Only showTime is read, since this view has no bar mode.
        showTime = ta.getBoolean(R.styleable.TopBarView_showTime, false)  // Read the boolean attribute
        ta.recycle()

        // Inflate the custom layout
        val inflater = LayoutInflater.from(context)
        // Assigned before the setup below, which reaches every view through safe calls on binding.
        this.binding = TopBarWithMenuViewBinding.inflate(inflater, this, true)

        // Set title = uppercase ALL
        binding?.titleView?.isAllCaps = true

        // Set the alpha to 0
        binding?.subtitleView?.alpha = 0f
        // The icon starts hidden until animateViews fades it in for PLAYING.
        binding?.iconView?.alpha = 0f

        // Set the visibility of the view based on the boolean attribute
        if (this.showTime) {
            binding?.subtitleView?.visibility = GONE
            binding?.timeView?.visibility = VISIBLE
        } else {
            binding?.subtitleView?.visibility = VISIBLE
            binding?.timeView?.visibility = GONE
        }
    }

    override fun setListener(eventListener : TopBarLabelsListener?){
        super.setListener(eventListener)
        // Initialize stuff with the eventListener
        if(eventListener == null){
            binding?.menuButton?.setOnClickListener(null)
            binding?.playButton?.setOnClickListener(null)
        }
        else{
            // Both clicks read mListener at tap time, so they follow whatever listener the base
            // class currently holds.
            binding?.menuButton?.setOnClickListener{ mListener?.onMenuClicked() }
            binding?.playButton?.setOnClickListener{ mListener?.onPlayClicked(false) }
        }
    }

    override fun setPlaybackState(state: PlaybackState) {
        super.setPlaybackState(state)
        // Posting to the main looper lets callers on any thread change the state. The update runs
        // later and reads mPlaybackState as it is at that moment.
        Handler(Looper.getMainLooper()).post {
            updateForState(this.mPlaybackState)
        }
    }

    override fun setPresenter(presenter: TopBarLabelsPresenter?){
        super.setPresenter(presenter)
        // Only the title is refreshed here. A null presenter or a null title gives an empty
        // string.
        binding?.titleView?.text = presenter?.title ?: ""
    }

}
