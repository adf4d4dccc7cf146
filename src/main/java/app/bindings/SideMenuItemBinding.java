/*
 * Binds one side-menu row whose inflated root is itself the title text.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import pt.abss.RadioKissFM.R;

/** layout/side_menu_item: one row of the side menu. */
public class SideMenuItemBinding extends BaseBinding {
    public final TextView title;

    public SideMenuItemBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 0);
        // The cast requires the row layout's root to be a TextView; any other root throws
        // ClassCastException here.
        title = (TextView) root;
    }

    public static SideMenuItemBinding inflate(LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates one row for the given parent and returns its binding.
        return inflateInternal(inflater, R.layout.side_menu_item, root, attachToRoot, null);
    }
}
