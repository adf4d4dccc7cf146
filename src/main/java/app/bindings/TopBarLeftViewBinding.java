/*
 * Inflates TopBarView's start-button layout and tags its root with a binding that keeps no view
 * references.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import pt.abss.RadioKissFM.R;

/** layout/top_bar_left_view: TopBarView's layout with the button at the start; TopBarView finds its views by id. */
public class TopBarLeftViewBinding extends BaseBinding {
    public TopBarLeftViewBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 0);
    }

    public static TopBarLeftViewBinding inflate(LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With a null parent the layout still inflates, but the layout_ attributes on its root are
        // ignored.
        return inflateInternal(inflater, R.layout.top_bar_left_view, root, attachToRoot, null);
    }
}
