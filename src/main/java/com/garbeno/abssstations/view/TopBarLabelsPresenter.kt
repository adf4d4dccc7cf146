package com.garbeno.abssstations.view

import model.IconModel
import model.Radio
import pt.abss.RadioKissFM.R

/** The texts and icon a top bar shows. */
class TopBarLabelsPresenter(val title: CharSequence?, val subtitle: CharSequence?, val icon: IconModel?) {

    /** A radio's name, its home subtitle and its image. */
    constructor(radio: Radio) : this(radio.name, radio.home.subtitle, IconModel(radio.imageUrl, R.drawable.image_radio))
}
