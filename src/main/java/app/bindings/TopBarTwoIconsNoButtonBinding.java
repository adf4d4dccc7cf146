/*
 * Wraps top_bar_two_icons_no_button in a binding with no observed field or variable; bind leaves
 * every view as inflated.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** layout/top_bar_two_icons_no_button: no screen of this app binds its views yet. */
public class TopBarTwoIconsNoButtonBinding extends BaseBinding {
    public TopBarTwoIconsNoButtonBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
