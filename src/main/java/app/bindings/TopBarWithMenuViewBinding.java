/*
 * Finds TopBarWithMenuView's six views by id at construction, so the view can set them directly.
 * These include its play and menu buttons and a chronometer for the time. No variable is bound and
 * nothing is observed, and a missing id leaves its field null.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import pt.abss.RadioKissFM.R;

/** layout/top_bar_with_menu_view: TopBarWithMenuView's texts, icon, time and its two buttons. */
public class TopBarWithMenuViewBinding extends BaseBinding {
    public final ImageButton playButton;
    public final TextView titleView;
    public final ImageView iconView;
    public final Chronometer timeView;
    public final TextView subtitleView;
    public final ImageButton menuButton;

    public TopBarWithMenuViewBinding(@Nullable DataBindingComponent component, View root) {
        // Zero local fields, so only an explicit invalidateAll reruns the empty bind.
        super(component, root, 0);
        playButton = root.findViewById(R.id.playButton);
        titleView = root.findViewById(R.id.titleView);
        iconView = root.findViewById(R.id.iconView);
        timeView = root.findViewById(R.id.timeView);
        subtitleView = root.findViewById(R.id.subtitleView);
        menuButton = root.findViewById(R.id.menuButton);
    }

    public static TopBarWithMenuViewBinding inflate(LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates top_bar_with_menu_view and returns its binding.
        return inflateInternal(inflater, R.layout.top_bar_with_menu_view, root, attachToRoot, null);
    }
}
