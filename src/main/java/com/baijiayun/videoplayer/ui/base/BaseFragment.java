/*
 * Inflates the layout from getLayoutId without attaching it to the container, keeps it in view,
 * then runs init before returning it.
 */
package com.baijiayun.videoplayer.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** A fragment of one layout: view holds it, init sets it up. */
public abstract class BaseFragment extends Fragment {
    protected View view;

    public abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(getLayoutId(), container, false);
        // init runs on every onCreateView after view is set, so subclasses can look up child views
        // through view there.
        init(savedInstanceState);
        return view;
    }
}
