/*
 * Holds the info page's background colour and its presenters, in display order.
 */
package app.info

import items.HasItemId

data class InfoUiState(val contentColor: Int, val list: List<HasItemId>)
