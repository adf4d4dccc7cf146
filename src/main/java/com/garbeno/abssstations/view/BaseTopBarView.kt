/*
 * Base for the top bars: it stores the listener, presenter and playback state that subclasses
 * read, and derives title and subtitle from the presenter on every read. The setters only store
 * their value and are open for subclasses that need to react to it.
 */
package com.garbeno.abssstations.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import app.playback.PlaybackState

/**
 * What the top bars share: the listener of their buttons, the presenter of their texts and the
 * playback state they show. Subclasses inflate their layout in initView (called from here) or in
 * applyAttributes (called by themselves, once their own fields are set).
 */
abstract class BaseTopBarView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    protected val mHandler = Handler(Looper.getMainLooper())
    protected var mListener: TopBarLabelsListener? = null
    protected var mPresenter: TopBarLabelsPresenter? = null
    protected var mPlaybackState: PlaybackState = PlaybackState.IDLE

    /**
     * Both are null while no presenter is set.
     */
    protected val title: CharSequence? get() = mPresenter?.title
    protected val subtitle: CharSequence? get() = mPresenter?.subtitle

    init {
        // Runs inside the base constructor, before any subclass property initializer, so an
        // override finds those fields unset; the default style attribute is always 0 here.
        initView(attrs, 0)
    }

    protected open fun initView(attrs: AttributeSet?, defStyleAttr: Int) {}

    protected open fun applyAttributes(attrs: AttributeSet, defStyleAttr: Int) {}

    open fun setListener(listener: TopBarLabelsListener?) {
        mListener = listener
    }

    open fun setPlaybackState(state: PlaybackState) {
        mPlaybackState = state
    }

    open fun setPresenter(presenter: TopBarLabelsPresenter?) {
        mPresenter = presenter
    }
}
