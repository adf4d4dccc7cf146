/*
 * Binds an IconModel to an ImageView through Glide.
 */
package icons

import android.widget.ImageView
import com.bumptech.glide.Glide
import model.IconModel

object IconBinder {
    /** Loads the icon's address with its placeholder shown meanwhile; no address shows the placeholder. */
    fun bind(view: ImageView, icon: IconModel) {
        if (icon.url == null) {
            // Clearing cancels any earlier load into this view, so a late result can't replace the
            // placeholder; a placeholder of 0 leaves the view empty.
            Glide.with(view).clear(view)
            view.setImageResource(icon.placeholder)
        } else {
            Glide.with(view).load(icon.url).placeholder(icon.placeholder).into(view)
        }
    }
}
