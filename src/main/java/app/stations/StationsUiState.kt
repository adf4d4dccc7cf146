/*
 * The stations list as StationsScreen renders it, in display order.
 */
package app.stations

import com.garbeno.abssstations.ui.component.Station

data class StationsUiState(val stations: List<Station>)
