package com.pribedor.placeapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A page whose initComponents() and addListener() run once its view exists.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract void initComponents();

    protected abstract void addListener();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initComponents();
        addListener();
    }
}
