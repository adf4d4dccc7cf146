/*
 * Ties home_with_video_fragment_original to a binding that observes zero fields, declines every
 * variable and leaves the views untouched on bind.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** layout/home_with_video_fragment_original: no screen of this app binds its views yet. */
public class HomeWithVideoFragmentOriginalBinding extends BaseBinding {
    public HomeWithVideoFragmentOriginalBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
