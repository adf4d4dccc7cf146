/*
 * Adds nothing to the portrait class, so the landscape layout also binds no variables and observes
 * nothing.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** layout-land/home_with_video_fragment. */
public class HomeWithVideoFragmentLandBinding extends HomeWithVideoFragmentBinding {
    public HomeWithVideoFragmentLandBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root);
    }
}
