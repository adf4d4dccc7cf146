/*
 * Holds no views or variables: it observes zero fields, refuses every variable id, and its bind
 * changes nothing.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** layout/activity_single_main: no screen of this app binds its views yet. */
public class ActivitySingleMainBinding extends BaseBinding {
    public ActivitySingleMainBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
