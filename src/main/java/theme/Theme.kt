/*
 * Holds the player's background and text colours and a full-size box that paints that background
 * behind its content.
 */
package theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Plain functions, not composables, so they work outside composition too.
 */
fun pt_background(): Color = Color(0xFF14141E)

fun pt_white(): Color = Color(0xFFFFFFFF)

@Composable
fun PlayerBackground(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().background(pt_background())) {
        content()
    }
}
