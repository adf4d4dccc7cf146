package com.garbeno.abssstations.view

/** Where TopBarView puts its button: START uses top_bar_left_view, END top_bar_right_view. */
enum class BarMode { START, END }
