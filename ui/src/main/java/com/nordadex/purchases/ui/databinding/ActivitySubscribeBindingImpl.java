/*
 * Builds the concrete binding for activity_subscribe. A static table maps each view ID to a slot,
 * mapBindings fills a 12-slot array from the view tree with the root in slot 0, and the
 * constructor hands each slot to the matching field of the superclass. The layout declares no
 * variables or observed fields. The only state is a dirty flag, which invalidateAll sets and
 * executeBindings clears under the object's lock.
 */
package com.nordadex.purchases.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.nordadex.purchases.ui.R;

public class ActivitySubscribeBindingImpl extends ActivitySubscribeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The layout includes no other layouts.
        sIncludes = null;
        // Each ID maps to its index in the bindings array. Indexes 1 to 11 are named views, and
        // index 0 is taken by the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.termLayout, 1);
        sViewsWithIds.put(R.id.bgIv, 2);
        sViewsWithIds.put(R.id.topBannerIV, 3);
        sViewsWithIds.put(R.id.topLayout, 4);
        sViewsWithIds.put(R.id.closeIB, 5);
        sViewsWithIds.put(R.id.mainTitleTv, 6);
        sViewsWithIds.put(R.id.subTitleTv, 7);
        sViewsWithIds.put(R.id.scrollingRV, 8);
        sViewsWithIds.put(R.id.subscribeLL, 9);
        sViewsWithIds.put(R.id.submitBtn, 10);
        sViewsWithIds.put(R.id.loadingPB, 11);
    }

    /**
     * Starts as -1, so every bit is set until invalidateAll narrows it to the single flag 0x1.
     */
    private long mDirtyFlags = -1L;

    public ActivitySubscribeBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Twelve slots: eleven named views plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ActivitySubscribeBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot numbers follow the static table; for example bgIv is put at 2 and read from
        // bindings[2]. Zero local fields means nothing is observed.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageButton) bindings[5]
                , (android.widget.ProgressBar) bindings[11]
                , (android.widget.TextView) bindings[6]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (androidx.recyclerview.widget.RecyclerView) bindings[8]
                , (android.widget.TextView) bindings[7]
                , (android.widget.Button) bindings[10]
                , (android.widget.RelativeLayout) bindings[9]
                , (android.view.View) bindings[1]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.RelativeLayout) bindings[4]
        );
        // Clears the tag that mapBindings read from the root layout while it collected views.
        this.rootLayout.setTag(null);
        // Stores this binding on the root view, where a later lookup of the view's binding can
        // find it.
        setRootTag(root);
        // Marks the binding dirty and schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Locked so that the write does not race with executeBindings reading and clearing the
        // flags.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a binding pass is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are stored; the result is true for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are read and cleared under the lock, so an invalidateAll that comes later sets
        // them again and schedules a new pass. No views are updated here.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
