/*
 * Binds home_bolivia_fragment with no observed fields and no variables, so its bind pass changes
 * none of its views.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** layout/home_bolivia_fragment: no screen of this app binds its views yet. */
public class HomeBoliviaFragmentBinding extends BaseBinding {
    public HomeBoliviaFragmentBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
