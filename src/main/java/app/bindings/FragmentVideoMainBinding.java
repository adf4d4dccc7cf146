/*
 * Exposes the video page's player and picture-in-picture button and routes both to one
 * PlayerControlListener. Nothing is observed or bound, so the views change only through these
 * fields and the setter.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.garbeno.abssstations.ui.video.widget.VideoPlayerView;

import listeners.PlayerControlListener;
import pt.abss.RadioKissFM.R;

/** layout/fragment_video_main: the video page's player view and the listener of its buttons. */
public class FragmentVideoMainBinding extends BaseBinding {
    // Not R.id.playerView: that id is the StyledPlayerView inside VideoPlayerView.
    public final VideoPlayerView playerView;
    public final ImageButton pipButton;

    public FragmentVideoMainBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 0);
        playerView = root.findViewById(R.id.videoPlayer);
        pipButton = root.findViewById(R.id.pipButton);
    }

    /**
     * Both views must exist in the layout; passing null detaches the listener from the player and
     * the button alike.
     */
    public void setControlListener(@Nullable PlayerControlListener listener) {
        playerView.setListener(listener);
        pipButton.setOnClickListener(listener == null ? null : v -> listener.onPipClicked());
    }

    public static FragmentVideoMainBinding inflate(LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates fragment_video_main and returns the binding attached to its root.
        return inflateInternal(inflater, R.layout.fragment_video_main, root, attachToRoot, null);
    }
}
