/*
 * Shows an about screen whose rows each launch one outside action: buying add-ons, sharing,
 * rating, opening pages, or emailing support. onCreateView picks a premium or free layout, then
 * initViews binds the rows, hides the recent-apps-widget row when that widget is already enabled,
 * and hands off to setClickListeners. Each listener only passes the hosting activity to a helper,
 * so the fragment keeps no state beyond its views.
 */
package com.torridex.wxlauncher.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.SupportHelper;

public class AboutSettingsFragment extends android.support.v4.app.Fragment{

    /**
     * Both layouts chosen in onCreateView must contain every id bound here. A missing id leaves
     * its field null, and setClickListeners then throws when it sets a listener on it.
     */
    private LinearLayout recentAppsWidgetLayout,proVersionLayout,shareAppLayout,likeUsLayout,rateLayout,moreAppsLayout;
    View rootView;

    public AboutSettingsFragment(){}

    private void initViews(){
        recentAppsWidgetLayout=rootView.findViewById(R.id.recentappsWidget);
        proVersionLayout=rootView.findViewById(R.id.proversion);
        shareAppLayout=rootView.findViewById(R.id.shareapp);
        likeUsLayout=rootView.findViewById(R.id.likeus);
        rateLayout=rootView.findViewById(R.id.rate);
        moreAppsLayout=rootView.findViewById(R.id.moreapps);
        LinearLayout layout=recentAppsWidgetLayout;
        int visibility;
        // The row is shown only while the widget is off. When the preference reports it enabled,
        // the row becomes GONE and takes no space in the list.
        if(LauncherPrefs.isRecentWidgetEnabled((Context)getActivity()))
        {
            visibility=View.GONE;
        }
        else
        {
            visibility = View.VISIBLE;
        }
        layout.setVisibility(visibility);
        // Listeners are attached only after every field has been looked up, because each listener
        // setup dereferences those fields.
        setClickListeners();
    }

    private void setClickListeners(){
        recentAppsWidgetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherHelper.openBuyRecentWidgetVersion(getActivity());
            }
        });
        proVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherHelper.openBuyProVersion(getActivity());
            }
        });
        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherHelper.shareApp(getActivity());
            }
        });
        likeUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherHelper.openFacebookPage(getActivity());
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherHelper.openPlayStoreListing(getActivity());
            }
        });
        moreAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherHelper.openDeveloperPage(getActivity());
            }
        });

        // The support row is looked up inline and not kept in a field, since nothing else in the
        // fragment touches it.
        rootView.findViewById(R.id.deviceSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportHelper.sendSupportEmail(getActivity());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews runs, because initViews resolves all of its
        // ids against it.
        rootView=inflater.inflate(LauncherPrefs.hasPremium((Context)getActivity())? R.layout.fragment_about_settings_pref : R.layout.fragment_about_settings_pref_free,container,false);
        initViews();
        return rootView;
    }



}
