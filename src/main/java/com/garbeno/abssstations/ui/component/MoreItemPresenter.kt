/*
 * Adapts a MoreItemModel for a list: order and title read through to the model on each access,
 * while the image is built once with the given placeholder.
 */
package com.garbeno.abssstations.ui.component

import items.HasItemId
import model.IconModel
import model.MoreItemModel

class MoreItemPresenter(val model: MoreItemModel, placeHolder: Int) : HasItemId {
    val order: Int get() = model.order
    val text: String get() = model.title
    val image = IconModel(model.imageUrl, placeHolder)

    override fun itemId(): Long = model.id
}
