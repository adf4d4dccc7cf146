/*
 * Attaches a binding to the email_field root that watches nothing, accepts no variable and writes
 * nothing on bind.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** layout/email_field: no screen of this app binds its views yet. */
public class EmailFieldBinding extends BaseBinding {
    public EmailFieldBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
