/*
 * Builds the start-menu settings screen: it inflates a premium or free layout, looks up the
 * setting rows, and wires each row to a dialog or an instant toggle that writes to LauncherPrefs
 * under fixed string keys. Premium status is checked once, when listeners are attached, so on the
 * free path the background color, drawer grid and hidden-apps rows only open the purchase screen.
 * Each dialog presets its controls from the stored preference and saves only when its Done button
 * is pressed, while the search and live-photos rows save on every tap. onResume calls
 * refreshToggleStates, so the two switches and the color swatch are redrawn from stored values
 * each time the screen returns.
 */
package com.torridex.wxlauncher.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;
import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.adapter.ColorAdapter;
import com.torridex.wxlauncher.adapter.GridAdapter;
import com.torridex.wxlauncher.adapter.HiddenAppsAdapter;
import com.torridex.wxlauncher.callbacks.OnColorSelectedListener;
import com.torridex.wxlauncher.helpers.ColorUtils;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.LauncherSession;
import com.torridex.wxlauncher.model.AppInfo;

import java.util.ArrayList;

/**
 * Holds the inflated views and the row counts that the drawer-grid dialog edits; every listener is
 * attached in bindViews, and no preference is cached here across dialogs.
 */
public class StartMenuPrefFragment extends Fragment {

    /**
     * Set once in onCreateView; bindViews searches this view, so it must be inflated first.
     */
    private View rootView;

    /**
     * Clickable setting rows; their click listeners, not the rows' children, trigger the dialogs
     * and toggles.
     */
    private LinearLayout appDrawerStyleLayout, backgroundColorLayout, drawerAppGridLayout, enableAppSearchLayout
    , enableLivePhotosLayout, startMenuLayoutLayout, enableHideAppsLayout;

    /**
     * Color swatch whose background is cast to GradientDrawable wherever it is recolored, so the
     * layout must give it a shape drawable background.
     */
    private ImageView startMenuColorPreview;
    /**
     * These switches only display the stored flags; the surrounding rows flip the preference and
     * then set the switch to match.
     */
    private SwitchCompat enableAppSearchSwitch, enableLivePhotosSwitch;

    /**
     * Column counts stay at 6 and are used only to size the preview; the row counts are
     * overwritten by the orientation spinner and the number pickers, e.g. 6 columns by 4 rows
     * gives 24 preview cells.
     */
    private int portraitColumns = 6;
    private int portraitRows = 4;
    private int landscapeColumns = 6;
    private int landscapeRows = 6;


    /**
     * Picks the layout by premium status, so the set of views found later depends on which layout
     * was inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (LauncherPrefs.hasPremium(getActivity())) {
            rootView = inflater.inflate(R.layout.fragment_start_menu_pref, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_start_menu_pref_free, container, false);
        }

        // Must run after rootView is assigned, because every findViewById in bindViews goes
        // through rootView.
        bindViews();

        return rootView;
    }

    /**
     * Resolves all row, swatch and switch views, then attaches listeners; both setup methods read
     * these fields, so the lookups have to come first.
     */
    private void bindViews() {
        appDrawerStyleLayout = rootView.findViewById(R.id.smlayoutAppDrawerStyle);
        backgroundColorLayout = rootView.findViewById(R.id.smlayoutBColor);
        drawerAppGridLayout = rootView.findViewById(R.id.smlayoutDrawerAppGrid);
        enableAppSearchLayout = rootView.findViewById(R.id.smlayoutEnableAppSearching);
        enableLivePhotosLayout = rootView.findViewById(R.id.smlayoutEnableLivePhotostile);
        enableHideAppsLayout = rootView.findViewById(R.id.smlayoutEnableHideApps);
        startMenuLayoutLayout = rootView.findViewById(R.id.smlayoutStartMenulayout);
        startMenuColorPreview = rootView.findViewById(R.id.startMenuBColorIV);

        enableAppSearchSwitch = rootView.findViewById(R.id.enableAppSearchingSwitch);
        enableLivePhotosSwitch = rootView.findViewById(R.id.enableLiveTilesPhotosSwitch);

        // The drawer listeners are attached before the toggle listeners; the two touch different
        // rows, so neither depends on the other.
        setupAppDrawerListeners();
        setupToggleListeners();
    }

    /**
     * Chooses between two sets of listeners by the premium check made here; if premium status
     * changes later, the listeners stay as they were until the view is created again.
     */
    private void setupAppDrawerListeners() {
        // Premium-only settings; free users are sent to the pro version instead
        if (LauncherPrefs.hasPremium(getActivity())) {
            backgroundColorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Premium is checked again at click time, so a click leads to the purchase
                    // screen if the check fails then, even though the premium listener was
                    // attached.
                    if (LauncherPrefs.hasPremium(getActivity())) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.layout_color_chooser_with_transparency);
                        TextView title = dialog.findViewById(R.id.title);
                        title.setText("Select Start menu background color");
                        RecyclerView colorRV = dialog.findViewById(R.id.colorRV);
                        final TextView transparencyValueText = dialog.findViewById(R.id.transparencySeekbarValue);
                        // The adapter gets the tile palette and the stored color, defaulting to
                        // "#DD000000", as its initial selection; the callback is left empty
                        // because Done reads the choice through getSelectedColor instead.
                        final ColorAdapter adapter = new ColorAdapter(getActivity(),
                                LauncherHelper.getTileColors(), new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(String color) {
                            }
                        }, LauncherPrefs.getString(getContext(), "start_menu_bg_color", "#DD000000"));

                        colorRV.setAdapter(adapter);
                        dialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.findViewById(R.id.doneChanges).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The percentage is read back from the label that the seekbar
                                // listener writes, not from the seekbar itself; for example "45%"
                                // loses its sign and parses to 45.
                                int transparencyPercent = Integer.parseInt(transparencyValueText
                                        .getText().toString().replaceAll("%", ""));
                                // Masking with 0xFFFFFF drops the alpha byte of the chosen color,
                                // e.g. 0xFF2196F3 becomes 0x2196F3 and formats as "#2196F3", so
                                // the transparency comes only from the seekbar.
                                int color = Color.parseColor(adapter.getSelectedColor());
                                String rgbHex = String.format("#%06X", (0xFFFFFF & color));

                                // The percent becomes a fraction before it is combined with the
                                // RGB hex, e.g. 45 gives 0.45.
                                String finalString = ColorUtils.withAlpha(rgbHex, ((double) transparencyPercent / 100.00));

                                // The combined string is the only value saved; the seekbar
                                // position is recovered from it later through getAlphaPercent.
                                LauncherPrefs.saveString(getContext(), "start_menu_bg_color", finalString);
                                GradientDrawable drawable = (GradientDrawable) startMenuColorPreview
                                        .getBackground();

                                // The swatch is recolored from the value just stored, with
                                // finalString as the fallback, so the preview shows exactly what
                                // the rest of the launcher will read.
                                drawable.setColor(Color.parseColor(LauncherPrefs.getString(getContext(), "start_menu_bg_color",
                                        finalString)));

                                dialog.dismiss();
                            }
                        });


                        // The dialog's layout must supply this seekbar, since its listener keeps
                        // the label and the adapter preview in step with the chosen opacity.
                        final SeekBar transparencySeekbar = dialog.findViewById(R.id.transparencySeekbar);
                        transparencySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // This label is what Done parses, so it has to be rewritten on
                                // every progress change, including the programmatic setProgress
                                // below.
                                transparencyValueText.setText(progress + "%");
                                // The adapter is set before the listener is attached, so this
                                // guard only matters if the RecyclerView's adapter is cleared.
                                if (colorRV.getAdapter() != null) {
                                    adapter.applyOpacity(progress);
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // When the user lets go below 10, the progress snaps to 10, which
                                // in turn updates the label and the preview through
                                // onProgressChanged.
                                if (seekBar.getProgress() < 10) {
                                    seekBar.setProgress(10);
                                }
                            }
                        });

                        // Presets the seekbar from the alpha of the stored color; this runs after
                        // the listener is attached so the label and the adapter pick up the stored
                        // value.
                        transparencySeekbar.setProgress(ColorUtils.getAlphaPercent(LauncherPrefs.getString(getContext(),
                                "start_menu_bg_color", "#DD000000")));

                        dialog.show();
                        // Posting to the main looper re-applies the opacity after show() has
                        // returned, once the dialog and its list are on screen, using whatever
                        // progress the seekbar holds then.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.applyOpacity(transparencySeekbar.getProgress());
                            }
                        });
                        // The dialog is full width
                        // with its height wrapping the content.
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        LauncherHelper.openBuyProVersion(getActivity());
                    }

                }
            });

            // Opens the grid dialog; the number pickers and the preview share the row fields of
            // this fragment, so values from an earlier dialog can still be in them.
            drawerAppGridLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LauncherPrefs.hasPremium(getActivity())) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.select_app_drawer_grid);

                        final NumberPicker landscapeRowsPicker = dialog.findViewById(R.id.landscapeRows);
                        final NumberPicker portraitRowsPicker = dialog.findViewById(R.id.portraitRows);

                        // The stored counts preset both pickers and are also the values the
                        // spinner restores when an orientation is picked.
                        final int storedPortraitRows = LauncherPrefs.getAppDrawerPortraitRows(getActivity());
                        final int storedLandscapeRows = LauncherPrefs.getAppDrawerLandscapeRows(getActivity());

                        landscapeRowsPicker.setValue(storedLandscapeRows);
                        portraitRowsPicker.setValue(storedPortraitRows);

                        Spinner orientSpinner = dialog.findViewById(R.id.selectSettingTypeSpinner);
                        // The spinner entries come from buildOrientationOptions, whose order fixes
                        // the positions handled below: 0 is portrait, 1 is landscape.
                        SpinnerAdapter sp = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_dropdown_item, buildOrientationOptions());
                        orientSpinner.setAdapter(sp);
                        orientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Switching orientation resets that orientation's row field to the
                                // stored count and shows only its picker; the spinner's initial
                                // selection of position 0 also arrives here and builds the first
                                // preview.
                                switch (position) {
                                    case 0:
                                        portraitRows = storedPortraitRows;
                                        landscapeRowsPicker.setVisibility(View.GONE);
                                        portraitRowsPicker.setVisibility(View.VISIBLE);
                                        // For example, a stored portrait count of 4 gives
                                        // setupGridPreview 4 rows and 6 × 4 = 24 cells.
                                        setupGridPreview(dialog, portraitRows, portraitColumns * portraitRows);
                                        portraitRowsPicker.setValue(portraitRows);
                                        break;
                                    case 1:
                                        landscapeRows = storedLandscapeRows;
                                        portraitRowsPicker.setVisibility(View.GONE);
                                        landscapeRowsPicker.setVisibility(View.VISIBLE);
                                        setupGridPreview(dialog, landscapeRows, landscapeColumns * landscapeRows);
                                        landscapeRowsPicker.setValue(landscapeRows);
                                        break;
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });


                        dialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });


                        dialog.findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both pickers are saved, whichever one is visible; a picker left
                                // untouched still holds its preset stored value, so that count is
                                // written back unchanged.
                                LauncherPrefs.saveInt(getActivity(), "app_drawer_rows_count_portrait", portraitRowsPicker.getValue());
                                LauncherPrefs.saveInt(getActivity(), "app_drawer_rows_count_landscape", landscapeRowsPicker.getValue());
                                dialog.dismiss();
                            }
                        });


                        // Each change updates the row field and rebuilds the preview, e.g. moving
                        // the portrait picker to 5 gives 30 cells.
                        portraitRowsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                portraitRows = newVal;
                                setupGridPreview(dialog, portraitRows, portraitColumns * portraitRows);
                            }
                        });

                        landscapeRowsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                landscapeRows = newVal;
                                setupGridPreview(dialog, landscapeRows, landscapeColumns * landscapeRows);
                            }
                        });


                        dialog.show();
                        // The window size is set after show(), so the full-width layout applies to
                        // the window that is now shown.
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        LauncherHelper.openBuyProVersion(getActivity());
                    }
                }
            });

            // Shows the app list in which apps can be marked hidden; this dialog has no Done
            // button, so anything saved here goes through HiddenAppsAdapter.
            enableHideAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LauncherPrefs.hasPremium(getActivity())) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.select_app_view_from_list_hide);
                        TextView title = dialog.findViewById(R.id.title);
                        title.setText("Select application to hide");
                        RecyclerView rv = dialog.findViewById(R.id.appsRV);
                        // Uses the session's recent items when that list is non-null; otherwise it
                        // builds the list of installed apps from the package manager.
                        ArrayList<AppInfo> infos = LauncherSession.getInstance().getRecentItems() != null
                                ? LauncherSession.getInstance().getRecentItems() : LauncherHelper
                                .getInstalledApps(getActivity().getPackageManager(), getActivity());
                        // The stored count seeds the label, e.g. 3 reads "3 hidden apps"; the same
                        // TextView is also passed to the adapter.
                        int hiddenAppCount = LauncherPrefs.getHiddenAppCount(getActivity());
                        ((TextView) dialog.findViewById(R.id.hiddenAppsCount)).setText(hiddenAppCount + " hidden apps");
                        rv.setAdapter(new HiddenAppsAdapter(infos, getActivity(),
                                (TextView) dialog.findViewById(R.id.hiddenAppsCount)));

                        dialog.show();
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        LauncherHelper.openBuyProVersion(getActivity());
                    }
                }
            });
        } else {
            // Free path: the three premium rows do nothing but open the purchase screen.
            drawerAppGridLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LauncherHelper.openBuyProVersion(getActivity());
                }
            });

            backgroundColorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LauncherHelper.openBuyProVersion(getActivity());
                }
            });

            enableHideAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LauncherHelper.openBuyProVersion(getActivity());
                }
            });
        }
    }

    /**
     * Wires the rows that are available on both layouts: the drawer style dialog, the two instant
     * toggles and the start menu size dialog.
     */
    private void setupToggleListeners() {
        appDrawerStyleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.select_app_drawer_style);

                final CheckBox windowsStyleBox, traditionalStyleBox;
                windowsStyleBox = dialog.findViewById(R.id.windowsStyleLauncherCB);
                traditionalStyleBox = dialog.findViewById(R.id.traditionalStyleLauncherCB);
                // The two checkboxes act as a pair: each listener sets the other box to the
                // opposite state. When that call makes the other box's listener fire, it sets this
                // box to the state it already has, so no further callback follows and the chain
                // stops after one round.
                windowsStyleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            traditionalStyleBox.setChecked(false);
                        } else {
                            traditionalStyleBox.setChecked(true);
                        }
                    }
                });

                traditionalStyleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            windowsStyleBox.setChecked(false);
                        } else {
                            windowsStyleBox.setChecked(true);
                        }
                    }
                });

                dialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Only the Windows-style box is read, since the pair rule leaves the traditional
                // box as its opposite.
                dialog.findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The stored flag is true for the
                        // Windows-style drawer and false for the traditional one.
                        LauncherPrefs.saveBoolean(getActivity(),
                                "start_menu_app_drawer_default_style", windowsStyleBox.isChecked());
                        dialog.dismiss();

                    }
                });

                // Presets are applied after the listeners, and the default true selects the
                // Windows style when nothing is stored; the explicit second setChecked keeps the
                // pair right even if no listener fires.
                if (LauncherPrefs.getBoolean(getActivity(), "start_menu_app_drawer_default_style", true)) {
                    windowsStyleBox.setChecked(true);
                    traditionalStyleBox.setChecked(false);
                } else {
                    windowsStyleBox.setChecked(false);
                    traditionalStyleBox.setChecked(true);
                }

                dialog.show();
            }
        });

        enableAppSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads, inverts, saves, then mirrors the switch; with the default true, the first
                // tap on a fresh install stores false.
                boolean b = !LauncherPrefs.getBoolean(getActivity(), "enable_app_search", true);
                LauncherPrefs.saveBoolean(getActivity(), "enable_app_search", b);
                enableAppSearchSwitch.setChecked(b);
            }
        });

        enableLivePhotosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same read, invert and save pattern as the search toggle, but under its own key;
                // both default to true.
                boolean b = !LauncherPrefs.getBoolean(getActivity(), "enable_live_photos_tile", true);
                LauncherPrefs.saveBoolean(getActivity(), "enable_live_photos_tile", b);
                enableLivePhotosSwitch.setChecked(b);
            }
        });

        // Dialog for the start menu size, with two independent pairs of mutually exclusive
        // checkboxes, one for height and one for width.
        startMenuLayoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.select_start_menu_layout_style);
                final CheckBox fullHeight = dialog.findViewById(R.id.fullSizeHeight);
                final CheckBox fullWidth = dialog.findViewById(R.id.fullSizeWidth);
                final CheckBox compactHeight = dialog.findViewById(R.id.compactHeight);
                final CheckBox compactWidth = dialog.findViewById(R.id.compactWidth);

                // Full and compact height mirror each other by the same one-round rule as the
                // style boxes; the width pair below works the same way.
                fullHeight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            compactHeight.setChecked(false);
                        } else {
                            compactHeight.setChecked(true);
                        }
                    }
                });

                compactHeight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            fullHeight.setChecked(false);
                        } else {
                            fullHeight.setChecked(true);
                        }
                    }
                });

                fullWidth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            compactWidth.setChecked(false);
                        } else {
                            compactWidth.setChecked(true);
                        }
                    }
                });

                compactWidth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            fullWidth.setChecked(false);
                        } else {
                            fullWidth.setChecked(true);
                        }
                    }
                });

                dialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each axis saves whether its full-size box is checked; the compact boxes
                        // are never read because the pair rule keeps them opposite.
                        if (fullHeight.isChecked())
                            LauncherPrefs.saveBoolean(getActivity(), "start_menu_fullscreen_height", true);
                        else
                            LauncherPrefs.saveBoolean(getActivity(), "start_menu_fullscreen_height", false);

                        if (fullWidth.isChecked())
                            LauncherPrefs.saveBoolean(getActivity(), "start_menu_fullscreen_width", true);
                        else
                            LauncherPrefs.saveBoolean(getActivity(), "start_menu_fullscreen_width", false);

                        dialog.dismiss();

                    }
                });

                // Both axes default to full size when nothing is stored, and they are preset after
                // the listeners are attached.
                if (LauncherPrefs.getBoolean(getActivity(), "start_menu_fullscreen_height", true)) {
                    compactHeight.setChecked(false);
                    fullHeight.setChecked(true);
                } else {
                    compactHeight.setChecked(true);
                    fullHeight.setChecked(false);
                }

                if (LauncherPrefs.getBoolean(getActivity(), "start_menu_fullscreen_width", true)) {
                    compactWidth.setChecked(false);
                    fullWidth.setChecked(true);
                } else {
                    compactWidth.setChecked(true);
                    fullWidth.setChecked(false);
                }

                dialog.show();
                // As in the other dialogs, the window is widened only after show().
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    /**
     * The list order defines the spinner positions that onItemSelected switches on, so reordering
     * it swaps which picker each entry controls.
     */
    private ArrayList<String> buildOrientationOptions() {
        ArrayList<String> strings = new ArrayList<>();
        strings.add("Portrait");
        strings.add("Landscape");
        return strings;
    }

    /**
     * Rebuilds the preview grid with a span count equal to rows and size cells; GridLayoutManager
     * lays out vertically by default, so 4 rows and 24 cells give six lines of four.
     */
    private void setupGridPreview(Dialog dialog, int rows, int size) {
        RecyclerView recyclerView = dialog.findViewById(R.id.gridSimulatedRV);
        // The old adapter is removed before the layout manager is replaced, and a new adapter is
        // then set, so the list is laid out again from scratch for the new span count.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), rows));
        recyclerView.setAdapter(new GridAdapter(getActivity(), size, rows));
    }

    /**
     * Pushes the stored flags and the stored color into the visible controls; the defaults match
     * the ones the click handlers use, true for both flags and "#DD000000" for the color.
     */
    private void refreshToggleStates() {
        if (LauncherPrefs.getBoolean(getActivity(), "enable_app_search", true)) {
            enableAppSearchSwitch.setChecked(true);
        } else {
            enableAppSearchSwitch.setChecked(false);
        }

        if (LauncherPrefs.getBoolean(getActivity(), "enable_live_photos_tile", true)) {
            enableLivePhotosSwitch.setChecked(true);
        } else {
            enableLivePhotosSwitch.setChecked(false);
        }

        // The swatch is recolored only when the layout supplied that view; it is not null-checked
        // anywhere else in this class.
        if (startMenuColorPreview != null) {

            GradientDrawable drawable = (GradientDrawable) startMenuColorPreview
                    .getBackground();

            drawable.setColor(Color.parseColor(LauncherPrefs.getString(getContext(), "start_menu_bg_color",
                    "#DD000000")));
        }

    }

    /**
     * Refreshing on each resume keeps the switches and the swatch in line with the stored values,
     * including changes saved while the fragment was not in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshToggleStates();
    }
}
