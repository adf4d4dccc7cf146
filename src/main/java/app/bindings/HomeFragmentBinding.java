/*
 * Shows three variables, title, subtitle and header, in their TextViews, and exposes the web view
 * and progress bar for the fragment to drive. Each setter stores its value and marks the binding
 * dirty. Several set calls before the next frame therefore end in one bind that writes all three
 * texts.
 */
package app.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import pt.abss.RadioKissFM.R;
import util.HomeHeader;

/** layout/home_fragment: the home page's titles and header over its web page. */
public class HomeFragmentBinding extends BaseBinding {
    public final WebView webView;
    public final ProgressBar progressBar;
    /**
     * Kept private because bind rewrites them on every pass; change the variables, not the views.
     */
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView headerView;
    @Nullable private String title;
    @Nullable private String subtitle;
    @Nullable private HomeHeader header;

    public HomeFragmentBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 0);
        webView = root.findViewById(R.id.webView);
        progressBar = root.findViewById(R.id.progressBar);
        titleView = root.findViewById(R.id.homeTitle);
        subtitleView = root.findViewById(R.id.homeSubtitle);
        headerView = root.findViewById(R.id.homeHeader);
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
        invalidateAll();
    }

    public void setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
        invalidateAll();
    }

    public void setHeader(@Nullable HomeHeader header) {
        this.header = header;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // A known id with a value of the wrong type throws ClassCastException; unknown ids return
        // false.
        if (variableId == BR.title) {
            setTitle((String) variable);
        } else if (variableId == BR.subtitle) {
            setSubtitle((String) variable);
        } else if (variableId == BR.header) {
            setHeader((HomeHeader) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void bind() {
        // A null title or subtitle shows empty text rather than keeping the previous one.
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // Only the header's label is shown, and a null header empties the view.
        headerView.setText(header == null ? null : header.getLabel());
    }

    public static HomeFragmentBinding inflate(LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflateInternal(inflater, R.layout.home_fragment, root, attachToRoot, null);
    }
}
