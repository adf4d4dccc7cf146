/*
 * Subclasses pass how many observables they watch, override setVariable to accept their ids, and
 * override bind to write the views. ViewDataBinding calls executeBindings, which runs bind.
 */
package app.bindings;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * What the hand-written bindings share: one dirty flag; a change of a variable or of an observed
 * LiveData runs bind() on the next frame (or at executePendingBindings).
 */
public abstract class BaseBinding extends ViewDataBinding {
    /**
     * Starts true, so the first pass always binds.
     */
    private boolean dirty = true;

    protected BaseBinding(@Nullable DataBindingComponent component, View root, int localFieldCount) {
        super(component, root, localFieldCount);
        // The layout tag has done its job (choosing this class); the root now tags its binding.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /** Applies the variables to the views. */
    protected void bind() {
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        // Returning true makes ViewDataBinding schedule a rebind for any observed change,
        // whichever field it was.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag before bind keeps any change that arrives during bind: that change
            // sets the flag again and asks for another pass.
            dirty = false;
        }
        bind();
    }
}
