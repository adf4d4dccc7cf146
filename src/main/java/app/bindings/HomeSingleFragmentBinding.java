/*
 * Gives home_single_fragment a binding that watches no field, takes no variable and never touches
 * a view when it binds.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** layout/home_single_fragment: no screen of this app binds its views yet. */
public class HomeSingleFragmentBinding extends BaseBinding {
    public HomeSingleFragmentBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
