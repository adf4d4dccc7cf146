/*
 * Builds one row per NavItem and marks one selected. A tap goes through select, which forwards to
 * the Navigator that Navigator.bind set and then closes the parent drawer; the Navigator calls
 * select back with byUser false to mark the row it opened.
 */
package navigation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import app.bindings.SideMenuItemBinding

/** The side menu: one row per NavItem; a tap opens that position through the navigator. */
class SideNav(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var listener: Navigator? = null

    init {
        orientation = VERTICAL
    }

    fun setListener(listener: Navigator?) {
        this.listener = listener
    }

    fun setNavItems(items: List<NavItem>) {
        // Rows are rebuilt from scratch, so no row stays selected until select runs again.
        removeAllViews()
        val inflater = LayoutInflater.from(context)
        items.forEachIndexed { position, item ->
            val row = SideMenuItemBinding.inflate(inflater, this, true)
            row.title.text = item.title
            // The icon sits at the start of the text; an icon of 0 shows none.
            row.title.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
            row.title.setOnClickListener { select(position, true) }
        }
    }

    /** Marks the row; a user's choice also opens it and closes the drawer. */
    fun select(position: Int, byUser: Boolean) {
        // A position outside the rows clears every selection.
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
        if (byUser) {
            // usePosition calls back with byUser false, so this does not recurse.
            listener?.usePosition(position, true)
            (parent as? DrawerLayout)?.closeDrawers()
        }
    }
}
