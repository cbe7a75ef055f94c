/*
 * Edits desktop preferences in two ways. Toggle rows flip a stored boolean and mirror the new
 * value on their switch. The grid row opens a dialog in which a spinner picks portrait or
 * landscape, four number pickers edit rows and columns, and each change redraws a preview through
 * setupGrid; only Done writes the six grid values back. onResume calls refreshSwitches so the
 * switches and wallpaper path match what is stored. onCreateView also registers the fragment as a
 * listener on the LauncherSession singleton.
 */
package com.torridex.wxlauncher.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.shawnlin.numberpicker.NumberPicker;
import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.adapter.GridAdapter;
import com.torridex.wxlauncher.callbacks.Marker;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.LauncherSession;

import java.util.ArrayList;

public class DesktopSettingsFragment extends android.support.v4.app.Fragment implements Marker{
    private LinearLayout desktopGridLayout,hideStatusBarLayout,hideNavigationBarLayout,autoChangeWallpapersLayout,wallpapersPathLayout,enableDraggingLayout,shakeLayout;
    private SwitchCompat hideStatusBarSwitch,hideNavigationBarSwitch,dragDesktopSwitch,shakeAutoArrangeSwitch,autoChangeWallpaperSwitch;
    private TextView wallpaperPathText;
    private View rootView;
    public DesktopSettingsFragment(){}

    /**
     * Working grid dimensions shared by the spinner listener and the four picker listeners.
     * showGridDialog overwrites them from preferences on every open, so these initial values only
     * matter before the first open.
     */
    private int portraitColumns = 7;
    private int portraitRows = 5;
    private int landscapeColumns = 5;
    private int landscapeRows = 7;

    // Rebuilds the grid preview inside the dialog.
    private void setupGrid(Dialog dialog , int spanCount , int gridTotal){
        // The span argument sets how many cells GridLayoutManager places per line, and gridTotal
        // sets the cell count. For example, setupGrid(d, 5, 35) lays 35 cells out as 7 lines of 5.
        // A fresh manager and adapter are built on each call, so no earlier span or count
        // survives.
        final RecyclerView mRecyclerView = dialog.findViewById(R.id.gridSimulatedRV);
        mRecyclerView.setAdapter(null);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),spanCount));
        mRecyclerView.setAdapter(new GridAdapter(getActivity(),gridTotal,spanCount));
    }

    private void initViews(){
        desktopGridLayout=rootView.findViewById(R.id.desktopLayoutDesktopGrid);
        hideStatusBarLayout=rootView.findViewById(R.id.desktopLayoutHidestatusbar);
        hideNavigationBarLayout=rootView.findViewById(R.id.desktopLayoutHidenavigationbar);
        autoChangeWallpapersLayout=rootView.findViewById(R.id.desktopLayoutAutoChangeWallpapers);
        wallpapersPathLayout=rootView.findViewById(R.id.desktopLayoutWallpapersPath);
        enableDraggingLayout=rootView.findViewById(R.id.desktopLayoutEnableDraggingDesktop);
        shakeLayout=rootView.findViewById(R.id.desktopLayoutShake);
        hideStatusBarSwitch=rootView.findViewById(R.id.hideStatusbarSwitch);
        hideNavigationBarSwitch=rootView.findViewById(R.id.hidenavbarSwitch);
        dragDesktopSwitch=rootView.findViewById(R.id.dragDesktopSwitch);
        shakeAutoArrangeSwitch=rootView.findViewById(R.id.shaketoAutoArrangeSwitch);
        autoChangeWallpaperSwitch=rootView.findViewById(R.id.autoChangewallpaperSwitch);
        wallpaperPathText=rootView.findViewById(R.id.wallpaperPathSelectedText);
        setClickListeners();
        setToggleListeners();
    }

    private void setToggleListeners(){
        autoChangeWallpapersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle reads the stored flag, inverts it, saves it and then sets the
                // switch, so the switch follows the preference rather than its own tap. The
                // default passed here must equal the one in refreshSwitches, or the first tap and
                // the displayed state disagree.
                boolean toggled=!LauncherPrefs.getBoolean(getActivity(),"auto_change_wallpapers",false);
                LauncherPrefs.saveBoolean(getActivity(),"auto_change_wallpapers",toggled);
                autoChangeWallpaperSwitch.setChecked(toggled);
            }
        });
        enableDraggingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean toggled=!LauncherPrefs.getBoolean(getActivity(),"enable_dragging",false);
                LauncherPrefs.saveBoolean(getActivity(),"enable_dragging",toggled);
                dragDesktopSwitch.setChecked(toggled);
            }
        });
        shakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean toggled=!LauncherPrefs.getBoolean(getActivity(),"shake_auto_arrange",false);
                LauncherPrefs.saveBoolean(getActivity(),"shake_auto_arrange",toggled);
                shakeAutoArrangeSwitch.setChecked(toggled);
            }
        });
    }

    private void setClickListeners(){
        desktopGridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGridDialog();
            }
        });
        hideStatusBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean toggled=!LauncherPrefs.getBoolean(getActivity(),"hide_statusbar",false);
                LauncherPrefs.saveBoolean(getActivity(),"hide_statusbar",toggled);
                hideStatusBarSwitch.setChecked(toggled);

            }
        });
        hideNavigationBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other flags, this one defaults to true. With nothing stored, the
                // first tap therefore saves false and unchecks the switch.
                boolean toggled=!LauncherPrefs.getBoolean(getActivity(),"hide_navigationBar",true);
                LauncherPrefs.saveBoolean(getActivity(),"hide_navigationBar",toggled);
                hideNavigationBarSwitch.setChecked(toggled);

            }
        });

    }

    /**
     * Builds and shows a new grid dialog on each call. The pickers are seeded from stored
     * preferences, the spinner decides which pair of pickers is visible, every picker change
     * redraws the preview, and nothing is saved unless Done is tapped.
     */
    private void showGridDialog(){
        final Dialog gridDialog=new Dialog(getActivity());
        gridDialog.setContentView(R.layout.select_desktop_app_drawer_grid);
        final NumberPicker landscapeRowPicker=gridDialog.findViewById(R.id.rowSelectorLandscape);
        final NumberPicker landscapeColumnPicker=gridDialog.findViewById(R.id.columnSelectorLandscape);
        final NumberPicker portraitRowPicker=gridDialog.findViewById(R.id.rowSelectorPortrait);
        final NumberPicker portraitColumnPicker=gridDialog.findViewById(R.id.columnSelectorPortrait);
        // The fields are reloaded here, so edits left by an earlier dialog that was closed without
        // Done do not carry over.
        portraitRows=LauncherPrefs.getDesktopAppDrawerPortraitRows(getActivity());
        landscapeColumns=LauncherPrefs.getDesktopAppDrawerLandscapeColumns(getActivity());
        landscapeRows=LauncherPrefs.getDesktopAppDrawerLandscapeRows(getActivity());
        portraitColumns=LauncherPrefs.getDesktopAppDrawerPortraitColumns(getActivity());
        landscapeRowPicker.setValue(landscapeRows);
        landscapeColumnPicker.setValue(landscapeColumns);
        portraitRowPicker.setValue(portraitRows);
        portraitColumnPicker.setValue(portraitColumns);
        Spinner spinner = gridDialog.findViewById(R.id.selectSettingTypeSpinner);
        // The order of getOrientationOptions fixes the positions handled below: 0 is portrait and
        // 1 is landscape.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_dropdown_item, getOrientationOptions());
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

                // Switching orientation hides the other pair of pickers and redraws the preview
                // from the fields. The fields still hold the other orientation's edits, so changes
                // to both sides remain until Done reads the pickers.
                switch (pos) {
                    case 0: {
                        // Portrait
                        landscapeRowPicker.setVisibility(View.GONE);
                        landscapeColumnPicker.setVisibility(View.GONE);
                        portraitRowPicker.setVisibility(View.VISIBLE);
                        portraitColumnPicker.setVisibility(View.VISIBLE);
                        // With 5 portrait rows and 7 columns, this builds a 35-cell preview with a
                        // span of 5.
                        setupGrid(gridDialog, portraitRows, portraitColumns * portraitRows);
                        portraitColumnPicker.setValue(portraitColumns);
                        portraitRowPicker.setValue(portraitRows);
                    }
                    break;

                    case 1: {
                        // Landscape
                        portraitRowPicker.setVisibility(View.GONE);
                        portraitColumnPicker.setVisibility(View.GONE);
                        landscapeRowPicker.setVisibility(View.VISIBLE);
                        landscapeColumnPicker.setVisibility(View.VISIBLE);
                        setupGrid(gridDialog, landscapeRows, landscapeColumns * landscapeRows);
                        landscapeColumnPicker.setValue(landscapeColumns);
                        landscapeRowPicker.setValue(landscapeRows);
                    }
                    break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
        // Closing dismisses without saving. The picker values are lost, and the fields are reread
        // from preferences the next time the dialog opens.
        gridDialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridDialog.dismiss();
            }
        });
        gridDialog.findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both orientations are saved regardless of which one the spinner shows, and the
                // values are read from the pickers rather than from the fields.
                LauncherPrefs.saveInt(getActivity(),"desktop_app_drawer_rows_count_portrait",portraitRowPicker.getValue());
                LauncherPrefs.saveInt(getActivity(),"desktop_app_drawer_rows_count_landscape",landscapeRowPicker.getValue());
                LauncherPrefs.saveInt(getActivity(),"desktop_app_drawer_columns_count_portrait",portraitColumnPicker.getValue());
                LauncherPrefs.saveInt(getActivity(),"desktop_app_drawer_columns_count_landscape",landscapeColumnPicker.getValue());
                // Totals are stored as rows times columns; for example, 7 landscape rows and 5
                // columns save 35.
                LauncherPrefs.saveInt(getActivity(),"desktop_app_drawer_total_count_landscape",landscapeRowPicker.getValue()*landscapeColumnPicker.getValue());
                LauncherPrefs.saveInt(getActivity(),"desktop_app_drawer_total_count_portrait",portraitRowPicker.getValue()*portraitColumnPicker.getValue());
                Toast.makeText(getActivity(),"App drawer grid changed.",Toast.LENGTH_SHORT).show();
                gridDialog.dismiss();
            }
        });
        // Each picker updates only its own field and then redraws using both fields of its
        // orientation, so the preview combines the new value with the latest value of the other
        // dimension.
        portraitColumnPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                portraitColumns = newVal;
                setupGrid(gridDialog, portraitRows, portraitColumns * portraitRows);
            }
        });
        portraitRowPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                portraitRows = newVal;
                setupGrid(gridDialog, portraitRows, portraitColumns * portraitRows);
            }
        });
        landscapeColumnPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                landscapeColumns = newVal;
                setupGrid(gridDialog, landscapeRows, landscapeColumns * landscapeRows);
            }
        });
        // The landscape row picker follows the same pattern: with 7 rows and 5 columns, the redraw
        // uses span 7 and 35 cells.
        landscapeRowPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                landscapeRows = newVal;
                setupGrid(gridDialog, landscapeRows, landscapeColumns * landscapeRows);
            }
        });
        gridDialog.show();
        // The dialog is full width and as tall as its
        // content.
        gridDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * A string's index in this list is the case number handled in onItemSelected, so reordering
     * the list swaps which branch each label triggers.
     */
    private ArrayList<String> getOrientationOptions() {
        ArrayList<String> list=new ArrayList<>();
        list.add("Portrait");
        list.add("Landscape");
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The premium and free layouts must both contain every id bound in initViews.
        rootView=inflater.inflate(LauncherPrefs.hasPremium((Context)getActivity())? R.layout.fragment_desktop_pref : R.layout.fragment_desktop_pref_free,container,false);
        initViews();
        // The fragment registers itself as the Marker listener each time its view is created.
        LauncherSession.getInstance().setListener(this);
        return rootView;
    }

    private void refreshSwitches(){
        // Besides taps, this is the only place the switches are set, so their initial state
        // appears on resume. Each default here matches the one used by the corresponding toggle
        // listener.
        if(!LauncherPrefs.getBoolean(getActivity(),"hide_statusbar",false))
            hideStatusBarSwitch.setChecked(false);
        else
            hideStatusBarSwitch.setChecked(true);
        if(!LauncherPrefs.getBoolean(getActivity(),"hide_navigationBar",true))
            hideNavigationBarSwitch.setChecked(false);
        else
            hideNavigationBarSwitch.setChecked(true);
        if(!LauncherPrefs.getBoolean(getActivity(),"auto_change_wallpapers",false))
            autoChangeWallpaperSwitch.setChecked(false);
        else
            autoChangeWallpaperSwitch.setChecked(true);
        if(!LauncherPrefs.getBoolean(getActivity(),"enable_dragging",false))
            dragDesktopSwitch.setChecked(false);
        else
            dragDesktopSwitch.setChecked(true);
        if(!LauncherPrefs.getBoolean(getActivity(),"shake_auto_arrange",false))
            shakeAutoArrangeSwitch.setChecked(false);
        else
            shakeAutoArrangeSwitch.setChecked(true);
        // Shows the stored wallpaper folder path, or the text "default" when none has been saved.
        wallpaperPathText.setText(LauncherPrefs.getString(getActivity(),"auto_change_wallpaper_path","default"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the switches pick up preference changes made while the fragment
        // was paused.
        refreshSwitches();
    }

}
