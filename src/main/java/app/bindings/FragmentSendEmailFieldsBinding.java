/*
 * For fragment_send_email_fields: zero observed fields, every setVariable call returns false, and
 * bind leaves the views as inflated.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/** layout/fragment_send_email_fields: no screen of this app binds its views yet. */
public class FragmentSendEmailFieldsBinding extends BaseBinding {
    public FragmentSendEmailFieldsBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
