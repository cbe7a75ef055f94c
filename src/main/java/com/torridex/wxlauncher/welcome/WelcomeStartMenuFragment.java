/*
 * Shows a two-option choice screen and stores the pick as the boolean
 * start_menu_app_drawer_default_style in LauncherPrefs. Tapping layout1 saves true and tapping
 * layout2 saves false; each tap also highlights its own selector in blue and dims the other
 * option's text, so after any tap the visible selection matches the last saved value. choiceMade
 * lets the host tell whether the user has picked at all.
 */
package com.torridex.wxlauncher.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherPrefs;

public class WelcomeStartMenuFragment extends android.support.v4.app.Fragment {

    LinearLayout selectorLayout1,selectorLayout2,layout1,layout2;
    TextView text1,text2;
    View rootView;
    /**
     * Starts false, like the other option screens, and becomes true only after a tap on either
     * option.
     */
    public boolean choiceMade = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_welcome3_choose_start_menu_app_drawer,container,false);
        setupViews();
        return rootView;
    }

    /**
     * selectorLayoutN frames an option and layoutN is its tap target; text1 and text2 are
     * recolored as a pair, white for the chosen option and grey_300 for the other.
     */
    private void setupViews() {
        selectorLayout1 = rootView.findViewById(R.id.selectorLayout1);
        selectorLayout2 = rootView.findViewById(R.id.selectorLayout2);
        layout1 = rootView.findViewById(R.id.layout1);
        layout2 = rootView.findViewById(R.id.layout2);

        text1 = rootView.findViewById(R.id.text1);
        text2 = rootView.findViewById(R.id.text2);
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the preference and the highlight are rewritten on each tap, so repeated
                // taps change nothing and a later tap on layout2 fully reverses this one.
                choiceMade = true;
                LauncherPrefs.saveBoolean(getActivity(), "start_menu_app_drawer_default_style",true);
                selectorLayout1.setBackgroundColor(getResources().getColor(R.color.blue_500));
                selectorLayout2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                text1.setTextColor(getResources().getColor(R.color.white));
                text2.setTextColor(getResources().getColor(R.color.grey_300));
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceMade = true;
                LauncherPrefs.saveBoolean(getActivity(), "start_menu_app_drawer_default_style",false);
                selectorLayout2.setBackgroundColor(getResources().getColor(R.color.blue_500));
                selectorLayout1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                text1.setTextColor(getResources().getColor(R.color.grey_300));
                text2.setTextColor(getResources().getColor(R.color.white));
            }
        });
    }
}
