/*
 * Finds the labels top bar's views once by id, so TopBarLabelsView can set the texts, the timer,
 * the image and the play button directly. Any id missing from the layout leaves its field null. No
 * variable is bound, so bind changes none of these views.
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

/** layout/top_bar_labels: TopBarLabelsView's title, subtitle, time, image and play button. */
public class TopBarLabelsBinding extends BaseBinding {
    public final TextView mTitle;
    public final TextView tvSubtitle;
    public final Chronometer tvTime;
    public final ImageView mImage;
    public final ImageButton btnPlay;

    public TopBarLabelsBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 0);
        mTitle = root.findViewById(R.id.mTitle);
        tvSubtitle = root.findViewById(R.id.tvSubtitle);
        tvTime = root.findViewById(R.id.tvTime);
        mImage = root.findViewById(R.id.mImage);
        btnPlay = root.findViewById(R.id.btnPlay);
    }

    public static TopBarLabelsBinding inflate(LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates top_bar_labels and returns its binding; with attachToRoot true, the layout is
        // also added to root.
        return inflateInternal(inflater, R.layout.top_bar_labels, root, attachToRoot, null);
    }
}
