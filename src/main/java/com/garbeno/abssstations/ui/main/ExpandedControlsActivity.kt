package com.garbeno.abssstations.ui.main

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/** The cast library's full-screen controller for the media being cast. */
class ExpandedControlsActivity : ExpandedControllerActivity()
