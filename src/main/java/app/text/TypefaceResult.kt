package app.text

import android.graphics.Typeface
import androidx.compose.runtime.State

internal class TypefaceResult(
    private val resolveResult: State<Any>,
) {
    /**
     * Throws ClassCastException when the captured value is not a Typeface.
     */
    val typeface: Typeface
        get() = value as Typeface

    /**
     * True once the resolved value is no longer the instance captured at construction.
     */
    fun hasValueChanged(): Boolean {
        return resolveResult.value !== value
    }

    /**
     * Captured once at construction; later changes to the state are seen only through
     * hasValueChanged.
     */
    private val value = resolveResult.value
}
