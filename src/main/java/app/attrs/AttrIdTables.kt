package app.attrs

import pt.abss.RadioKissFM.R

object AttrIdTables {
    /** Index 0: showTime, index 1: barMode (see R.styleable.TopBarView). */
    @JvmField
    val TopBarView: IntArray = R.styleable.TopBarView
}
