/*
 * Renders the stations from StationsViewModel's state as a lazy column inside AppTheme, one
 * clickable row per station. The caller owns listState, so the scroll position lives outside this
 * function and outlasts its recompositions; a tap hands the tapped Station straight back through
 * onStationClick.
 */
package app.stations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.theme.AppTheme
import com.garbeno.abssstations.ui.component.Station

/** One row per station: its name, audio or video, and a mark on the one that plays. */
@Composable
fun StationsScreen(viewModel: StationsViewModel, onStationClick: (Station) -> Unit, listState: LazyListState) {
    // Collection pauses while the lifecycle is below STARTED, so a hidden screen stops reading the
    // view model's state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    AppTheme {
        LazyColumn(state = listState) {
            // In each row the click modifier comes before the padding, so the whole padded row,
            // not just its text, takes taps.
            items(state.stations) { station ->
                Row(
                    Modifier.fillMaxWidth().clickable { onStationClick(station) }.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(station.name)
                    Spacer(Modifier.size(8.dp))
                    // Shows the enum constant exactly as declared, i.e. "audio" or "video".
                    Text(station.type.name)
                    if (station.isPlaying) {
                        Spacer(Modifier.size(8.dp))
                        Text("▶")
                    }
                }
            }
        }
    }
}
