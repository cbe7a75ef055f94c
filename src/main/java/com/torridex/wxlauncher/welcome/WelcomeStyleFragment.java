/*
 * Shows a two-option desktop-style screen and saves the pick as two booleans, hide_statusbar and
 * hide_navigationBar, which get the same value on each tap: true from layout1, false from layout2.
 * Each tap also highlights the tapped selector in blue and turns its text white while the other
 * option goes transparent and grey_300. choiceMade stays false until a tap, letting the host check
 * that a choice was made.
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

public class WelcomeStyleFragment extends android.support.v4.app.Fragment {

    LinearLayout selectorLayout1,selectorLayout2,layout1,layout2;
    TextView text1,text2;
    View rootView;
    /**
     * Public and never reset here, so once either option is tapped it stays true for this fragment
     * instance even if the user keeps switching options.
     */
    public boolean choiceMade = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_welcome2_choose_desktop_style, container, false);
        setupViews();
        return rootView;
    }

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
                choiceMade = true;
                // The two keys are written one after another with the same value, so after either
                // tap a reader should find them in agreement.
                LauncherPrefs.saveBoolean(getActivity(),"hide_statusbar",true);
                LauncherPrefs.saveBoolean(getActivity(),"hide_navigationBar",true);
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
                LauncherPrefs.saveBoolean(getActivity(),"hide_statusbar",false);
                LauncherPrefs.saveBoolean(getActivity(),"hide_navigationBar",false);
                selectorLayout2.setBackgroundColor(getResources().getColor(R.color.blue_500));
                selectorLayout1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                text1.setTextColor(getResources().getColor(R.color.grey_300));
                text2.setTextColor(getResources().getColor(R.color.white));
            }
        });
    }


}
