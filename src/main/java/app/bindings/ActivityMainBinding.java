/*
 * Binds the main screen's top bar to the host and to the current radio. The view model's
 * current-radio LiveData is watched as local field 0, so a new radio, a new view model or a new
 * host each mark the binding dirty. Each bind first sets the top bar's click listener from the
 * host, then gives the bar a presenter for the radio, or null when there is none. Views are found
 * by id and stay null in layouts that lack them, so every use checks for null.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.drawerlayout.widget.DrawerLayout;

import com.garbeno.abssstations.ui.main.MainViewModel;
import com.garbeno.abssstations.view.BaseTopBarView;
import com.garbeno.abssstations.view.HomeHost;
import com.garbeno.abssstations.view.HostTopBarListener;
import com.garbeno.abssstations.view.TopBarLabelsPresenter;

import model.Radio;
import pt.abss.RadioKissFM.R;

/**
 * layout/activity_main: the side-menu main screen. The top bar shows the view model's radio and
 * hands its clicks to the host; the landscape layout has no toolbar or bottom bar.
 */
public class ActivityMainBinding extends BaseBinding {
    @Nullable public final Toolbar toolbar;
    @Nullable public final View bottomBar;
    @Nullable public final BaseTopBarView topBarLabels;
    @Nullable private MainViewModel viewModel;
    @Nullable private HomeHost host;

    public ActivityMainBinding(@Nullable DataBindingComponent component, View root) {
        super(component, root, 1);
        toolbar = root.findViewById(R.id.toolbar);
        bottomBar = root.findViewById(R.id.bottomBar);
        topBarLabels = root.findViewById(R.id.topBarLabels);
    }

    public void setViewModel(@Nullable MainViewModel viewModel) {
        this.viewModel = viewModel;
        // A null view model unregisters slot 0, so no radio is watched.
        updateLiveDataRegistration(0, viewModel == null ? null : viewModel.getCurrentRadio());
        invalidateAll();
    }

    @Nullable
    public MainViewModel getViewModel() {
        return viewModel;
    }

    public void setHost(@Nullable HomeHost host) {
        this.host = host;
        invalidateAll();
    }

    @Nullable
    public HomeHost getHost() {
        return host;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == BR.viewModel) {
            setViewModel((MainViewModel) variable);
        } else if (variableId == BR.host) {
            setHost((HomeHost) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void bind() {
        wire(topBarLabels);
        // getValue is null until the LiveData holds a radio, and in that case the presenter is
        // cleared.
        Radio radio = viewModel == null ? null : viewModel.getCurrentRadio().getValue();
        if (topBarLabels != null) {
            topBarLabels.setPresenter(radio == null ? null : new TopBarLabelsPresenter(radio));
        }
    }

    /** Play goes to the host, the menu button opens the drawer. */
    protected void wire(@Nullable BaseTopBarView topBar) {
        if (topBar != null) {
            // Only a DrawerLayout root lets the menu button open a drawer; otherwise the listener
            // gets null for it.
            DrawerLayout drawer = getRoot() instanceof DrawerLayout ? (DrawerLayout) getRoot() : null;
            topBar.setListener(host == null ? null : new HostTopBarListener(host, drawer));
        }
    }
}
