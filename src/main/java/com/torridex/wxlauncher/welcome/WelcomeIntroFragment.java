/*
 * Inflates the intro welcome layout and returns it as this fragment's view, keeping the root in
 * rootView without wiring listeners or saving any preference.
 */
package com.torridex.wxlauncher.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torridex.wxlauncher.R;

public class WelcomeIntroFragment extends android.support.v4.app.Fragment {

    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_welcome1_welcome_to_wx,container,false);
        return rootView;
    }
}
