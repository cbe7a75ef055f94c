/*
 * Preference screen for the XCenter. It shows notification-access status, two
 * colour-with-transparency choosers (one for the background, one for tiles) and a grid of the
 * default quick-setting tiles. The layout, and the handlers for the notification row and the two
 * colour rows, depend on LauncherPrefs.hasPremium; without premium those three rows only open the
 * purchase page. Both colour dialogs follow the same flow: a ColorAdapter is preselected with the
 * stored colour, a transparency SeekBar writes its percentage as text, and on Done that text is
 * parsed back. The resulting colour string is saved under the row's key and painted onto the row's
 * GradientDrawable preview. onResume re-reads the permission and both stored colours.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.adapter.ColorAdapter;
import com.torridex.wxlauncher.adapter.TileToggleAdapter;
import com.torridex.wxlauncher.callbacks.OnColorSelectedListener;
import com.torridex.wxlauncher.helpers.ColorUtils;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.SupportHelper;
import com.torridex.wxlauncher.helpers.SystemPermissions;

public class XCenterPrefFragment extends Fragment {

    private View rootView;
    private LinearLayout notificationLayout;
    private TextView permissionText;
    /**
     * Cached result of hasNotificationAccess. It is rewritten in initViews, on each tap of the
     * notification row and in refreshPermissionAndColors.
     */
    private boolean permissionGranted = false;
    private LinearLayout backgroundColorLayout;
    private LinearLayout tilesColorLayout;
    private LinearLayout enableTilesLayout;
    /**
     * Both preview views must have a GradientDrawable background, because the Done handlers and
     * refreshPermissionAndColors cast it to set the colour.
     */
    private ImageView xcenterBackgroundView;
    private ImageView tilesBackgroundView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Premium status picks the layout once, at view creation; the click handlers check it
        // again on their own.
        rootView = inflater.inflate(LauncherPrefs.hasPremium(getActivity()) ? R.layout.fragment_action_xcenter_pref : R.layout.fragment_action_xcenter_pref_free, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        notificationLayout = rootView.findViewById(R.id.integrateNotificationLayout);
        backgroundColorLayout = rootView.findViewById(R.id.acbackgroundColorlayout);
        enableTilesLayout = rootView.findViewById(R.id.acEnableTileslayout);
        tilesColorLayout = rootView.findViewById(R.id.acTilesColorlayout);


        permissionText = rootView.findViewById(R.id.notifiactionPermission);
        xcenterBackgroundView = rootView.findViewById(R.id.xcenterBackgroundColorIV);
        tilesBackgroundView = rootView.findViewById(R.id.tilesBackgroundColorIV);

        // Sets the same status text and colours as refreshPermissionAndColors, which onResume also
        // runs on the first display.
        permissionGranted = SystemPermissions.hasNotificationAccess(getActivity());
        if (!permissionGranted) {
            permissionText.setText("Permission not granted. Tap to grant now.");
            permissionText.setTextColor(getResources().getColor(R.color.material_red_A400));
        } else {
            permissionText.setText("Permission granted successfully.");
            permissionText.setTextColor(getResources().getColor(R.color.material_green_500));
        }

        // Both setup calls read the fields bound above, so they must stay after the findViewById
        // calls.
        setupClickListeners();
        setupTilesClickListener();
    }

    private void setupClickListeners() {
        // Premium is checked once when the listeners are attached and again inside each handler,
        // so a row wired in this branch still falls back to the purchase page if hasPremium later
        // returns false.
        if (LauncherPrefs.hasPremium(getActivity())) {
            notificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LauncherPrefs.hasPremium(getActivity())) {
                        // Access can change in system settings while this screen is open, so it is
                        // read again on each tap instead of taken from the field.
                        permissionGranted = SystemPermissions.hasNotificationAccess(getActivity());
                        if (permissionGranted) {
                            // When access is already granted, OK on the info dialog must be
                            // pressed before the settings page opens; without access the page
                            // opens directly.
                            final Dialog dialog = SupportHelper.createInfoDialog(getActivity(), "You have already granted notifications Permission.Do you want to disable it?");
                            dialog.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    SystemPermissions.openNotificationAccessSettings(getActivity());
                                }
                            });
                            dialog.show();
                        } else {
                            SystemPermissions.openNotificationAccessSettings(getActivity());
                        }
                    } else {
                        LauncherHelper.openBuyProVersion(getActivity());
                    }
                }
            });

            tilesColorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LauncherPrefs.hasPremium(getActivity())) {
                        // Builds a new dialog on every tap, so no adapter or seekbar state carries
                        // over between openings.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.layout_color_chooser_with_transparency);
                        ((TextView) dialog.findViewById(R.id.title)).setText("Select tiles background color");

                        final RecyclerView colorRV = dialog.findViewById(R.id.colorRV);
                        final TextView transparencySeekbarValue = dialog.findViewById(R.id.transparencySeekbarValue);
                        // The stored colour, or "#ff5c5c5c" when none is saved, is passed as the
                        // current choice. The colour callback does nothing; the pick is read from
                        // getSelectedColor when Done is pressed.
                        final ColorAdapter colorAdapter = new ColorAdapter(getActivity(), LauncherHelper.getTileColors(), new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(String color) {
                            }
                        }, LauncherPrefs.getString(getContext(), "action_xcenter_tiles_bg_color", "#ff5c5c5c"));
                        // Here the adapter is attached before the seekbar listener and initial
                        // progress are set, so the guard in onProgressChanged passes and the first
                        // progress change already applies opacity.
                        colorRV.setAdapter(colorAdapter);

                        dialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.findViewById(R.id.doneChanges).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The transparency comes from the label text, not from the
                                // SeekBar: "45%" with the percent sign removed parses to 45.
                                // onProgressChanged writes that text as progress plus "%".
                                int transparencyProgress = Integer.parseInt(transparencySeekbarValue.getText().toString().replaceAll("%", ""));

                                // Masking with 0xFFFFFF removes the selected colour's own alpha
                                // and %06X keeps six digits. For example, a pick parsed as
                                // 0x805C5C5C becomes "#5C5C5C" before the seekbar's alpha is
                                // applied.
                                String colorString = String.format("#%06X", Color.parseColor(colorAdapter.getSelectedColor()) & 0xFFFFFF);
                                // Division is done on a double so that 45 becomes 0.45; integer
                                // division would give 0 for every value below 100.
                                double alpha = transparencyProgress;
                                alpha /= 100;
                                colorString = ColorUtils.withAlpha(colorString, alpha);
                                // The colour is saved first; the preview then reads the key back,
                                // with the new string as the default, and paints it.
                                LauncherPrefs.saveString(getContext(), "action_xcenter_tiles_bg_color", colorString);

                                ((GradientDrawable) tilesBackgroundView.getBackground()).setColor(Color.parseColor(LauncherPrefs.getString(getContext(), "action_xcenter_tiles_bg_color", colorString)));


                                dialog.dismiss();
                            }
                        });
                        final SeekBar transparencySeekbar = dialog.findViewById(R.id.transparencySeekbar);
                        transparencySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Keeps the label in step with the bar, because the Done handler
                                // parses this label to get the transparency.
                                transparencySeekbarValue.setText(progress + "%");
                                // The adapter check matters in the background dialog, where the
                                // adapter is attached only after the initial setProgress.
                                if (colorRV.getAdapter() != null)
                                    colorAdapter.applyOpacity(progress);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // Releasing the thumb below 10 snaps it to 10, so a drag cannot
                                // end under 10%. Progress set in code, such as the initial value,
                                // is not clamped here.
                                if (seekBar.getProgress() < 10)
                                    seekBar.setProgress(10);
                            }
                        });
                        // The bar starts at the stored colour's alpha as a percentage, using the
                        // same "#ff5c5c5c" default that preselects the colour.
                        transparencySeekbar.setProgress(ColorUtils.getAlphaPercent(LauncherPrefs.getString(getContext(), "action_xcenter_tiles_bg_color", "#ff5c5c5c")));
                        dialog.show();
                        // Posted to the main thread so it runs after this click handler returns
                        // and the dialog has been shown; it applies the starting progress to the
                        // swatches again.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                colorAdapter.applyOpacity(transparencySeekbar.getProgress());
                            }
                        });

                        // Widens the dialog window to full width while its height wraps the
                        // content.
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        LauncherHelper.openBuyProVersion(getActivity());
                    }
                }
            });
            // Same flow as the tiles dialog, but it uses the key action_xcenter_bg_color with
            // default "#90000000", and the steps are ordered differently.
            backgroundColorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LauncherPrefs.hasPremium(getActivity())) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.layout_color_chooser_with_transparency);
                        ((TextView) dialog.findViewById(R.id.title)).setText("Select XCenter background color");
                        final TextView transparencySeekbarValue = dialog.findViewById(R.id.transparencySeekbarValue);

                        final RecyclerView colorRV = dialog.findViewById(R.id.colorRV);
                        final ColorAdapter colorAdapter = new ColorAdapter(getActivity(), LauncherHelper.getTileColors(), new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(String color) {
                            }
                        }, LauncherPrefs.getString(getContext(), "action_xcenter_bg_color", "#90000000"));
                        dialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.findViewById(R.id.doneChanges).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int transparencyProgress = Integer.parseInt(transparencySeekbarValue.getText().toString().replaceAll("%", ""));

                                String colorString = String.format("#%06X", Color.parseColor(colorAdapter.getSelectedColor()) & 0xFFFFFF);
                                double alpha = transparencyProgress;
                                alpha /= 100;
                                colorString = ColorUtils.withAlpha(colorString, alpha);
                                LauncherPrefs.saveString(getContext(), "action_xcenter_bg_color", colorString);

                                ((GradientDrawable) xcenterBackgroundView.getBackground()).setColor(Color.parseColor(LauncherPrefs.getString(getContext(), "action_xcenter_bg_color", colorString)));

                                dialog.dismiss();
                            }
                        });
                        final SeekBar transparencySeekbar = dialog.findViewById(R.id.transparencySeekbar);
                        transparencySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                transparencySeekbarValue.setText(progress + "%");
                                if (colorRV.getAdapter() != null)
                                    colorAdapter.applyOpacity(progress);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                if (seekBar.getProgress() < 10)
                                    seekBar.setProgress(10);
                            }
                        });
                        // Progress is set before the adapter is attached, so the onProgressChanged
                        // this may trigger updates only the label; the posted runnable below then
                        // applies the opacity.
                        transparencySeekbar.setProgress(ColorUtils.getAlphaPercent(LauncherPrefs.getString(getContext(), "action_xcenter_bg_color", "#90000000")));
                        colorRV.setAdapter(colorAdapter);
                        dialog.show();
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                colorAdapter.applyOpacity(transparencySeekbar.getProgress());
                            }
                        });

                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        LauncherHelper.openBuyProVersion(getActivity());
                    }
                }
            });
        } else {
            // Without premium, each of the three gated rows only opens the purchase page; the
            // tiles grid row stays available.
            notificationLayout.setOnClickListener(new View.OnClickListener() {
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

            tilesColorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LauncherHelper.openBuyProVersion(getActivity());
                }
            });
        }

    }

    /**
     * Not gated by premium. The dialog shows LauncherHelper.getDefaultQuickSettingTiles in a
     * three-column grid through TileToggleAdapter; this method saves nothing itself, and Close
     * only dismisses the dialog.
     */
    private void setupTilesClickListener() {
        enableTilesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.layout_pref_select_actionxcenter_tiles);
                RecyclerView rv = dialog.findViewById(R.id.toggleActionXCenterTilesRV);
                rv.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rv.setAdapter(new TileToggleAdapter(getActivity(), LauncherHelper.getDefaultQuickSettingTiles()));
                dialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
    }


    /**
     * Public, and it touches permissionText and both preview views, so it can only run after
     * onCreateView has bound them.
     */
    public void refreshPermissionAndColors() {
        permissionGranted = SystemPermissions.hasNotificationAccess(getActivity());
        if (!permissionGranted) {
            permissionText.setText("Permission not granted. Tap to grant now.");
            permissionText.setTextColor(getResources().getColor(R.color.material_red_A400));
        } else {
            permissionText.setText("Permission granted successfully.");
            permissionText.setTextColor(getResources().getColor(R.color.material_green_500));
        }

        // These defaults match the ones the dialogs preselect, so an unset key shows the same
        // colour here as in the chooser.
        String colorx = LauncherPrefs.getString(getContext(), "action_xcenter_bg_color", "#90000000");
        ((GradientDrawable) xcenterBackgroundView.getBackground()).setColor(Color.parseColor(colorx));
        colorx = LauncherPrefs.getString(getContext(), "action_xcenter_tiles_bg_color", "#ff5c5c5c");
        ((GradientDrawable) tilesBackgroundView.getBackground()).setColor(Color.parseColor(colorx));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the status text reflects access granted or revoked in system
        // settings while the fragment was hidden.
        refreshPermissionAndColors();

    }
}
