/*
 * Draws a one-dp, full-width divider in translucent white.
 */
package separator

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun SeparatorLine() {
    // The width follows the parent, so the line spans whatever column holds it.
    Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0x33FFFFFF)))
}
