/*
 * Binds exactly like the portrait screen; here findViewById returns null for the toolbar and
 * bottom bar, so those fields stay null.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** layout-land/activity_main: the same screen, its top bar with a menu button instead of a toolbar. */
public class ActivityMainLandBinding extends ActivityMainBinding {
    public ActivityMainLandBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root);
    }
}
