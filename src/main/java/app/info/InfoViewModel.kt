/*
 * Loads one radio by id from the repository and turns its info items into list presenters,
 * published with the radio's colour through a StateFlow. load starts the lookup on viewModelScope,
 * uiState builds the whole state in one pass, and parseColor substitutes a fallback wherever a
 * colour is missing or unreadable.
 */
package app.info

import android.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.attrs.PlaybackCallback
import com.garbeno.abssstations.ui.component.InfoContactPresenter
import com.garbeno.abssstations.ui.component.InfoImagePresenter
import com.garbeno.abssstations.ui.component.InfoTextViewPresenter
import com.garbeno.domain.data.RadiosRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import model.IconModel
import model.InfoItem
import model.Radio
import pt.abss.RadioKissFM.R

/** The info page of a radio: its info items as presenters, on the radio's colour. */
class InfoViewModel(
    private val repository: RadiosRepository,
    @Suppress("unused") private val videoTracker: PlaybackCallback,
) : ViewModel() {

    /**
     * The state stays black and empty until a load finds the radio.
     */
    private val _state = MutableStateFlow(InfoUiState(Color.BLACK, emptyList()))
    val state: StateFlow<InfoUiState> get() = _state

    fun load(radioId: Long) {
        viewModelScope.launch {
            // A failed or empty lookup yields null here, so the previously published state stays;
            // each success replaces the whole state at once.
            repository.findById(radioId, false).getOrNull()?.let { _state.value = uiState(it) }
        }
    }

    private fun uiState(radio: Radio): InfoUiState {
        val background = parseColor(radio.record.color, Color.BLACK)
        // mapNotNull keeps the order of radio.info and drops every kind other than IMAGE, CONTACT
        // and TEXT.
        val items = radio.info.mapNotNull { item ->
            when (item.kind) {
                // An image takes its own colour when that parses, otherwise the page background;
                // e.g. a record colour "#FF0000" and an item colour of null give the image red.
                InfoItem.IMAGE -> InfoImagePresenter(
                    item.id, parseColor(item.color, background), IconModel(item.value, R.drawable.image_radio),
                )
                InfoItem.CONTACT -> InfoContactPresenter(item.id, item.contactType, item.value)
                InfoItem.TEXT -> InfoTextViewPresenter(item.id, item.value, item.centered)
                else -> null
            }
        }
        return InfoUiState(background, items)
    }

    /**
     * Null, or anything Color.parseColor rejects such as "#12", returns the fallback instead of
     * throwing.
     */
    private fun parseColor(value: String?, fallback: Int): Int =
        value?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: fallback
}
