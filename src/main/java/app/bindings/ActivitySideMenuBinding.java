/*
 * Extends the main binding with the navigation list and a second top bar, both looked up by id
 * after the parent's own views.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.garbeno.abssstations.view.BaseTopBarView;

import navigation.SideNav;
import pt.abss.RadioKissFM.R;

/** layout/activity_side_menu: MainActivity's screen, a drawer with its navigation list and TopBarView. */
public class ActivitySideMenuBinding extends ActivityMainBinding {
    public final SideNav navigationView;
    public final BaseTopBarView topBar;

    public ActivitySideMenuBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root);
        navigationView = root.findViewById(R.id.navigationView);
        topBar = root.findViewById(R.id.topBar);
    }

    @Override
    protected void bind() {
        // Replaces the parent's bind, so no radio presenter is set here; only this top bar's
        // listener is wired.
        wire(topBar);
    }
}
