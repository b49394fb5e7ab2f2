/*
 * Supplies a static screen: its view is inflated from the fragment_1 layout and not attached,
 * leaving attachment to the fragment framework.
 */
package com.selsavan.openlms.dashboard.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.selsavan.eisdigital.R;

public class Fragment1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_1, container, false);
    }
}
