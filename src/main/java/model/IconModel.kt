package model

/** An image address and the drawable shown while it loads or when there is none (0: nothing). */
data class IconModel(val url: String?, val placeholder: Int) {
    /** What Glide loads: the address, or else the placeholder. */
    val drawable: Any? get() = url ?: placeholder.takeIf { it != 0 }
}
