/*
 * Reuses the portrait side-menu binding as it is, so rebinding still wires only the topBar
 * listener.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** layout-land/activity_side_menu. */
public class ActivitySideMenuLandBinding extends ActivitySideMenuBinding {
    public ActivitySideMenuLandBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root);
    }
}
