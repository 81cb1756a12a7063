/*
 * Fragments that extend this class only have to supply the resource id returned by getLayout.
 */
package com.selmemex.mobilesdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the consent screens' fragments: each names its layout, which onCreateView inflates.
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayout(), container, false);
    }

    /** Subclasses that cache view lookups empty their cache here. */
    public void clearFindViewByIdCache() {
    }

    public View findCachedViewById(int viewId) {
        // Nothing is cached: every call searches the view tree again. Before the view exists, or
        // after it is gone, the result is null.
        View root = getView();
        return root != null ? root.findViewById(viewId) : null;
    }
}
