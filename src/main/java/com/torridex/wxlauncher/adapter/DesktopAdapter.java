/*
 * Feeds a grid RecyclerView of desktop shortcuts and builds the long-press dialogs that act on
 * them. Each cell is sized in createIconHolder from the screen size and the grid's span count.
 * bindIcon then fills shortcut entries with a label, an icon and tap, touch and long-press
 * handlers. A tap launches the package stored in the entry, a press starts a drag through the
 * ViewHolderCallback, and onItemMove swaps entries in the shared list and hands it to the
 * ListCallback. Long presses open app or desktop option dialogs whose choices are saved through
 * LauncherPrefs and applied by calling back into MainActivity, so the context passed in must be
 * that activity.
 */
package com.torridex.wxlauncher.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.callbacks.ActionListener;
import com.torridex.wxlauncher.callbacks.ListCallback;
import com.torridex.wxlauncher.callbacks.ItemMoveListener;
import com.torridex.wxlauncher.callbacks.ViewHolderCallback;
import com.torridex.wxlauncher.helpers.AdHelper;
import com.torridex.wxlauncher.helpers.ColorUtils;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.model.AppEntry;
import com.torridex.wxlauncher.model.ItemGroup;
import com.torridex.wxlauncher.ui.MainActivity;
import com.torridex.wxlauncher.ui.SettingsActivity;

import java.util.ArrayList;
import java.util.Collections;

public class DesktopAdapter extends RecyclerView.Adapter implements ItemMoveListener {
    private String desktopTag = "DESKTOPTAG";
    /**
     * Receives the whole list after each swap in onItemMove so the new order can be kept.
     */
    ListCallback store;
    /**
     * Asked to begin a drag when a shortcut cell gets ACTION_DOWN.
     */
    private final ViewHolderCallback dragStarter;
    /**
     * Shared with the caller and reordered in place by onItemMove. Adapter positions index
     * straight into it, and entries that are not ItemGroup get only the desktop long-press
     * handler.
     */
    private ArrayList<Object> items;
    /**
     * Cast to Activity and to MainActivity in many places, so it must be a MainActivity.
     */
    private Context context;
    private View rootView;
    /**
     * Reported by getItemCount instead of items.size(), so items must hold at least this many
     * entries or items.get(position) in bindIcon throws IndexOutOfBoundsException. It is also the
     * dividend in the cell-size arithmetic.
     */
    private int itemCount;
    /**
     * Compared against GridLayoutManager.VERTICAL to decide which screen axis is divided by the
     * row quotient.
     */
    private int orientation;
    /**
     * Null until the first createIconHolder call stores the parent. The tap handler reads adapter
     * positions through it.
     */
    private RecyclerView recyclerView;

    public DesktopAdapter(ArrayList<Object> items, Context context, View rootView, ViewHolderCallback dragStarter,
                          ListCallback store, int itemCount, int orientation) {
        this.items = items;
        this.context = context;
        this.rootView = rootView;
        this.itemCount = itemCount;
        this.orientation = orientation;
        this.store = store;
        this.dragStarter = dragStarter;
    }
    /**
     * Holds one grid cell's icon and label and reacts to drag start and end by changing the cell's
     * background.
     */
    public class IconViewHolder extends RecyclerView.ViewHolder implements ActionListener {
        public ImageView icon;
        public TextView label;
        public IconViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            label = view.findViewById(R.id.appName);
        }

        /**
         * Resets to transparent whether or not onDragStarted tinted the cell.
         */
        @Override
        public void onDragEnded() {
            this.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * Only cells backed by an ItemGroup whose header title is set get the drag tint, and other
         * cells keep their background. The position must be a valid index into items.
         */
        @Override
        public void onDragStarted(int position) {
            if(items.get(position) instanceof ItemGroup){
                if(((ItemGroup) items.get(position)).header.title != null) {
                    this.itemView.setBackgroundColor(Color.parseColor("#05000000"));
                }
            }
        }
    }
    /**
     * optionsDialog is shared: showAppOptions and showDesktopOptions each replace it with a new
     * dialog, and dismissDialogs closes whichever of the four are showing.
     */
    private Dialog optionsDialog,sortDialog,arrangeDialog,wallpaperDialog;
    /**
     * The window is made non-focusable before show() and focusable again only after the activity's
     * system UI visibility flags are copied to the dialog's decor view, so the dialog opens with
     * the same system bar state as the activity. Callers set gravity after this returns.
     */
    private void showDialog(Dialog dialog) {
        dialog.getWindow().setFlags(
                LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE
        );
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Long-press menu for one shortcut. header.title is used as the package name for the icon,
     * launch, uninstall and settings, and header.id as the shown name.
     */
    private void showAppOptions(final ItemGroup itemGroup) {
        AdHelper.maybeShowAppsInterstitial(context);
        LauncherHelper.vibrate(context);
        optionsDialog = new Dialog(context);
        optionsDialog.setContentView(R.layout.desktop_app_options);
        ((ImageView)optionsDialog.findViewById(R.id.appImage)).setImageDrawable(LauncherHelper.getAppIcon(context,context.getPackageManager(),itemGroup.header.title));
        ((TextView)optionsDialog.findViewById(R.id.appName)).setText(itemGroup.header.id);
        // Without premium, two hard-coded package names lose the remove-shortcut option; every
        // other entry keeps it.
        if (!LauncherPrefs.hasPremium(context) && (itemGroup.header.title.equals("com.sweetsplash.smartfinder") || itemGroup.header.title.equals("com.sivaworks.sivaaggzz.onlybackbutton"))
                ) {
            optionsDialog.findViewById(R.id.removeshortcut).setVisibility(View.GONE);
        }
        optionsDialog.findViewById(R.id.launchapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog.dismiss();
                // The launch intent is looked up again at tap time, so a package removed after the
                // dialog opened yields null and shows the toast.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(itemGroup.header.title);
                if (launchIntent != null) {
                    context.startActivity(launchIntent);
                } else {
                    Toast.makeText(context, "There's an error while opening the app.Please refresh and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        optionsDialog.findViewById(R.id.removeshortcut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog.dismiss();
                // Removal is stored first, and MainActivity then rebuilds the desktop from that
                // stored state.
                LauncherPrefs.removeDesktopShortcut(context,itemGroup);
                ((MainActivity)context).loadDesktopIcons();
            }
        });
        optionsDialog.findViewById(R.id.uninstallApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog.dismiss();
                // Any failure from uninstalling is only logged; the dialog is already closed.
                try {
                    LauncherHelper.uninstallPackage((Activity)context,itemGroup.header.title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        optionsDialog.findViewById(R.id.properties).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog.dismiss();
                try {
                    // A failure to open the app's settings is likewise only logged.
                    LauncherHelper.openAppSettings(context,itemGroup.header.title);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        optionsDialog.findViewById(R.id.openDeskTopDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog.dismiss();
                // Opens the desktop menu in place of this one; showDesktopOptions reassigns
                // optionsDialog.
                showDesktopOptions();
            }
        });
        showDialog(optionsDialog);
        optionsDialog.getWindow().setGravity(Gravity.START);
    }

    /**
     * Answers by whether getApplicationInfo finds the package. NameNotFoundException means not
     * installed, and other exceptions propagate.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Desktop-wide menu with arrange, sort and wallpaper sub-dialogs, plus refresh and the
     * settings screen. Each choice saves a preference, closes every open dialog through
     * dismissDialogs and asks MainActivity to redraw.
     */
    private void showDesktopOptions() {
        AdHelper.maybeShowAppsInterstitial(context);
        LauncherHelper.vibrate(context);
        optionsDialog = new Dialog(context);
        optionsDialog.setContentView(R.layout.desktop_options);
        optionsDialog.findViewById(R.id.arrangeIcons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The options menu stays open beneath this sub-dialog until a choice is made,
                    // when dismissDialogs closes both.
                    arrangeDialog = new Dialog(context);
                    arrangeDialog.setContentView(R.layout.arrange_desktop_options);
                    // The stored value picks which option is drawn in the accent colour, with the
                    // rest drawn white. An unrecognised value matches no case and leaves the
                    // layout's own colours, and the value is "default" when unset.
                    String arrange_icons_type = LauncherPrefs.getString(context, "desktop_arrange_icons", "default");
                    switch (arrange_icons_type) {
                        case "default":
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtDefault)).setTextColor(context.getResources().getColor(R.color.colorAccent));
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtTop)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtBottom)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtRight)).setTextColor(context.getResources().getColor(R.color.white));
                            break;
                        case "top":
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtDefault)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtTop)).setTextColor(context.getResources().getColor(R.color.colorAccent));
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtBottom)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtRight)).setTextColor(context.getResources().getColor(R.color.white));
                            break;
                        case "bottom":
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtDefault)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtTop)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtBottom)).setTextColor(context.getResources().getColor(R.color.colorAccent));
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtRight)).setTextColor(context.getResources().getColor(R.color.white));
                            break;
                        case "right":
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtDefault)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtTop)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtBottom)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) arrangeDialog.findViewById(R.id.iconsAtRight)).setTextColor(context.getResources().getColor(R.color.colorAccent));
                            break;

                    }

                    arrangeDialog.findViewById(R.id.iconsAtDefault).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Save, close all dialogs including the parent menu, then reload so
                            // the new arrangement takes effect.
                            LauncherPrefs.saveString(context, "desktop_arrange_icons", "default");
                            dismissDialogs();
                            ((MainActivity) context).loadDesktopIcons();
                        }
                    });
                    arrangeDialog.findViewById(R.id.iconsAtTop).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LauncherPrefs.saveString(context, "desktop_arrange_icons", "top");
                            dismissDialogs();
                            ((MainActivity) context).loadDesktopIcons();
                        }
                    });
                    arrangeDialog.findViewById(R.id.iconsAtBottom).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LauncherPrefs.saveString(context, "desktop_arrange_icons", "bottom");
                            dismissDialogs();
                            ((MainActivity) context).loadDesktopIcons();
                        }
                    });
                    arrangeDialog.findViewById(R.id.iconsAtRight).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same effect as the other three options: closing first does not
                            // change what is saved or reloaded.
                            dismissDialogs();
                            LauncherPrefs.saveString(context, "desktop_arrange_icons", "right");
                            ((MainActivity) context).loadDesktopIcons();
                        }
                    });
                    showDialog(arrangeDialog);
                    arrangeDialog.getWindow().setGravity(Gravity.CENTER);
            }
        });
        optionsDialog.findViewById(R.id.sortIcons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    sortDialog = new Dialog(context);
                    sortDialog.setContentView(R.layout.sort_desktop_options);
                    // Highlighting works as in the arrange dialog. The stored values are
                    // "default", "name" and "installeddate".
                    String sort_icons_type = LauncherPrefs.getString(context, "desktop_sort_icons", "default");
                    switch (sort_icons_type) {
                        case "default":
                            ((TextView) sortDialog.findViewById(R.id.defaultSort)).setTextColor(context.getResources().getColor(R.color.colorAccent));
                            ((TextView) sortDialog.findViewById(R.id.name)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) sortDialog.findViewById(R.id.installedDate)).setTextColor(context.getResources().getColor(R.color.white));
                            break;
                        case "name":
                            ((TextView) sortDialog.findViewById(R.id.defaultSort)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) sortDialog.findViewById(R.id.name)).setTextColor(context.getResources().getColor(R.color.colorAccent));
                            ((TextView) sortDialog.findViewById(R.id.installedDate)).setTextColor(context.getResources().getColor(R.color.white));
                            break;
                        case "installeddate":
                            ((TextView) sortDialog.findViewById(R.id.defaultSort)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) sortDialog.findViewById(R.id.name)).setTextColor(context.getResources().getColor(R.color.white));
                            ((TextView) sortDialog.findViewById(R.id.installedDate)).setTextColor(context.getResources().getColor(R.color.colorAccent));
                            break;
                    }

                    // The arrow shows only while sorting by name: "nameza" draws an upward arrow
                    // and "nameaz" a downward one, and any other order value draws none.
                    String sort_icons_order_type = LauncherPrefs.getString(context, "desktop_sort_icons_order", "nameaz");
                    if (sort_icons_type.equals("name")) {
                        if (sort_icons_order_type.equals("nameza")) {
                            ((TextView) sortDialog.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_arrow_upward_white_18dp), null);
                        } else if (sort_icons_order_type.equals("nameaz")) {
                            ((TextView) sortDialog.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_arrow_downward_white_18dp), null);
                        }
                    }
                    sortDialog.findViewById(R.id.defaultSort).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LauncherPrefs.saveString(context, "desktop_sort_icons", "default");
                            dismissDialogs();
                            ((MainActivity) context).loadDesktopIcons();
                        }
                    });
                    sortDialog.findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the preferences afresh rather than using the values captured
                            // when the dialog opened.
                            String sort_icons_type = LauncherPrefs.getString(context, "desktop_sort_icons", "default");
                            String sort_icons_order_type = LauncherPrefs.getString(context, "desktop_sort_icons_order", "nameaz");
                            // A tap while name sort is already active flips the order. Example:
                            // type "name" with order "nameaz" saves "nameza" and shows the upward
                            // arrow. From any other sort type the stored order is kept and only
                            // the type becomes "name".
                            if (sort_icons_type.equals("name")) {
                                if (sort_icons_order_type.equals("nameaz")) {
                                    ((TextView) sortDialog.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_arrow_upward_white_18dp), null);
                                    LauncherPrefs.saveString(context, "desktop_sort_icons_order", "nameza");
                                } else if (sort_icons_order_type.equals("nameza")) {
                                    ((TextView) sortDialog.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_arrow_downward_white_18dp), null);
                                    LauncherPrefs.saveString(context, "desktop_sort_icons_order", "nameaz");
                                }
                            }
                            LauncherPrefs.saveString(context, "desktop_sort_icons", "name");
                            dismissDialogs();
                            ((MainActivity) context).loadDesktopIcons();
                        }
                    });
                    sortDialog.findViewById(R.id.installedDate).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LauncherPrefs.saveString(context, "desktop_sort_icons", "installeddate");
                            dismissDialogs();
                            ((MainActivity) context).loadDesktopIcons();
                        }
                    });
                    showDialog(sortDialog);
                    sortDialog.getWindow().setGravity(Gravity.CENTER);
            }
        });
        optionsDialog.findViewById(R.id.refreshDesktop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls reload, not loadDesktopIcons like the other options.
                dismissDialogs();
                ((MainActivity)context).reload();
                Toast.makeText(context,"Refreshed",Toast.LENGTH_SHORT).show();
            }
        });
        optionsDialog.findViewById(R.id.appSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialogs();
                context.startActivity(new Intent(context,SettingsActivity.class));
            }
        });
        optionsDialog.findViewById(R.id.wallpaperIntent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wallpaperDialog = new Dialog(context);
                wallpaperDialog.setContentView(R.layout.set_wallpaper_options);
                wallpaperDialog.findViewById(R.id.defaultWallpaper).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Applies the bundled drawable immediately and stores its key under
                        // "wallpaper_path", so no icon reload is needed.
                        LauncherPrefs.saveString(context, "wallpaper_path", "default_windows_wp");
                        ((MainActivity)context).setDesktopBackground(context.getResources().getDrawable(R.drawable.default_windows_wp));
                        dismissDialogs();
                    }
                });
                wallpaperDialog.findViewById(R.id.selectFromGallery).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // MainActivity handles the image pick, and this adapter closes its dialogs
                        // right after starting it.
                        openWallpaperPicker();
                    }
                });
                showDialog(wallpaperDialog);
                wallpaperDialog.getWindow().setGravity(Gravity.CENTER);
            }
        });

        showDialog(optionsDialog);
        optionsDialog.getWindow().setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
    }

    private void openWallpaperPicker() {
        // From API 23 the picker opens only if storage permission is already granted. Otherwise
        // checkStoragePermission asks for it and this call opens nothing. Dialogs are closed in
        // both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkStoragePermission()) {
                ((MainActivity)context).pickWallpaperImage();
            }
        } else {
            ((MainActivity)context).pickWallpaperImage();
        }
        dismissDialogs();
    }

    /**
     * The null and isShowing checks let this run whether or not each dialog was ever created or is
     * still open.
     */
    private  void dismissDialogs() {
        if (sortDialog != null && sortDialog.isShowing()) {
            sortDialog.dismiss();
        }
        if (arrangeDialog != null && arrangeDialog.isShowing()) {
            arrangeDialog.dismiss();
        }
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
        if (wallpaperDialog != null && wallpaperDialog.isShowing()) {
            wallpaperDialog.dismiss();
        }
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    public IconViewHolder createIconHolder(ViewGroup parent, int viewType) {
        // The parent is kept so the size math and tap handlers can reach the GridLayoutManager.
        // The casts require this adapter to be attached to a RecyclerView with a
        // GridLayoutManager.
        this.recyclerView = (RecyclerView) parent;
        View view = LayoutInflater.from(this.context).inflate(R.layout.pc_item_grid_layout_view, parent, false);
        ViewGroup.LayoutParams params;
        // Integer division throughout. Example: itemCount 24 and getSpanCount() returning 4 gives 24 / 4 = 6.
        // Height is screenHeight / 6 and width is screenWidth / (24 / 6) = screenWidth / 4. If getSpanCount()
        // returns more than itemCount, the inner quotient is 0 and the division throws
        // ArithmeticException.
        if (this.orientation == GridLayoutManager.VERTICAL) {
            params = view.getLayoutParams();
            (params).height = ((ColorUtils.getScreenHeight((Activity) this.context)) / (this.getItemCount() / ((GridLayoutManager) this.recyclerView.getLayoutManager()).getSpanCount()));
            (params).width = ((ColorUtils.getScreenWidth((Activity) this.context)) / (this.getItemCount() / (this.getItemCount() / ((GridLayoutManager) this.recyclerView.getLayoutManager()).getSpanCount())));
        } else {
            // Same arithmetic with the screen axes swapped: width is divided by itemCount / getSpanCount(),
            // and height by itemCount / (itemCount / getSpanCount()).
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Inflating with the RecyclerView as parent yields RecyclerView.LayoutParams, a
            // MarginLayoutParams subclass, so the cast holds.
            params = marginParams;
            (marginParams).width = ((ColorUtils.getScreenWidth((Activity) this.context)) / (this.getItemCount() / ((GridLayoutManager) this.recyclerView.getLayoutManager()).getSpanCount()));
            (marginParams).height = ((ColorUtils.getScreenHeight((Activity) this.context)) / (this.getItemCount() / (this.getItemCount() / ((GridLayoutManager) this.recyclerView.getLayoutManager()).getSpanCount())));
        }
        // The computed size is applied once per holder, and bindIcon may later overwrite the
        // width.
        view.setLayoutParams(params);
        return new IconViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder this adapter makes is an IconViewHolder, and the cast in onBindViewHolder
        // relies on that.
        return createIconHolder(parent, viewType);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IconViewHolder iconViewHolder = (IconViewHolder) holder;
        bindIcon(iconViewHolder, position);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindIcon(final IconViewHolder holder, final int position) {
        // Only ItemGroup entries whose enabled flag is false are populated here. For an ItemGroup
        // with enabled true nothing is set, and other entries get just the desktop long-press
        // handler.
        if (this.items.get(position) instanceof ItemGroup) {
            if (!((ItemGroup) this.items.get(position)).enabled) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                // Overrides the width set in createIconHolder. Example: a 1080 px screen with 4
                // rows for the current orientation gives 270 px per cell.
                params.width = ((ColorUtils.getScreenWidth((Activity) this.context) / (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? LauncherPrefs.getDesktopAppDrawerPortraitRows(this.context) : LauncherPrefs.getDesktopAppDrawerLandscapeRows(this.context))));
                holder.itemView.setLayoutParams(params);
                // header.id is shown as the label, and header.title is passed as the package name
                // for the icon.
                holder.label.setText((((ItemGroup) this.items.get(position)).header.id));
                holder.icon.setImageDrawable(LauncherHelper.getAppIcon(this.context, this.context.getPackageManager(), (((ItemGroup) this.items.get(position)).header.title)));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index comes from getChildAdapterPosition(v) at tap time, not from the
                        // position captured at bind, which a drag leaves stale.
                        int viewPosition = DesktopAdapter.this.recyclerView.getChildAdapterPosition(v);
                        try {
                            // A non-ItemGroup entry, or the NO_POSITION index of -1, throws here
                            // and is caught and logged below.
                            AppEntry appEntry = ((ItemGroup) DesktopAdapter.this.items.get(viewPosition)).header;
                            // Entries without a title do nothing on tap.
                            if (appEntry.title != null) {
                                if (DesktopAdapter.isAppInstalled(appEntry.title, DesktopAdapter.this.context)) {
                                    try {
                                        Intent launchIntent = DesktopAdapter.this.context.getPackageManager().getLaunchIntentForPackage(appEntry.title);
                                        DesktopAdapter.this.context.startActivity(launchIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(DesktopAdapter.this.context, "There's an error while opening the app.Please refresh and try again.", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // For a missing package, a view intent is built by appending
                                    // the package to market_url_1, falling back to market_url_2
                                    // when no activity handles the first URI. A failure of the
                                    // fallback reaches the outer catch.
                                    Toast.makeText(DesktopAdapter.this.context, "Application not found! Please install the app from Play store", Toast.LENGTH_SHORT).show();
                                    String pkg = appEntry.title;
                                    try {
                                        DesktopAdapter.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DesktopAdapter.this.context.getString(R.string.market_url_1) + pkg)));
                                    } catch (ActivityNotFoundException ignored) {
                                        DesktopAdapter.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DesktopAdapter.this.context.getString(R.string.market_url_2) + pkg)));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Every touch event hides the start menu. A drag starts only on ACTION_DOWN over
                // an entry with a title, and returning false lets the view still deliver clicks
                // and long clicks. getAdapterPosition is read at event time, so moved cells use
                // their current index.
                holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ((MainActivity)context).hideStartMenu();
                        try {
                            if (DesktopAdapter.this.items.get(holder.getAdapterPosition()) instanceof ItemGroup
                                    && (((ItemGroup) DesktopAdapter.this.items.get(holder.getAdapterPosition())).header.title != null) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
                                DesktopAdapter.this.dragStarter.onStartDrag(holder);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
                // Returning true consumes the long press. An untitled entry, or any failure such
                // as a stale position, falls back to the desktop menu.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            if (DesktopAdapter.this.items.get(holder.getAdapterPosition()) instanceof ItemGroup && (((ItemGroup) DesktopAdapter.this.items.get(holder.getAdapterPosition())).header.title != null)) {
                                DesktopAdapter.this.showAppOptions((ItemGroup) DesktopAdapter.this.items.get(holder.getAdapterPosition()));
                            } else {
                                DesktopAdapter.this.showDesktopOptions();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DesktopAdapter.this.showDesktopOptions();
                        }
                        return true;
                    }
                });
            }
        } else {
            // Non-ItemGroup cells act as empty desktop space; returning false leaves the long
            // press unconsumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDesktopOptions();
                    return false;
                }
            });
        }
    }

    /**
     * Swaps before handing the list to store, so the persisted order already matches. notifyItemMoved(...) is
     * called last, after the data is consistent.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Exchanges exactly two entries. Example: fromPosition 1 and toPosition 2 make entries 1
        // and 2 trade places while the rest stay put.
        Collections.swap(this.items, fromPosition, toPosition);
        this.store.onListReordered(this.items);
        this.notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * Returns true below API 23 or when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it
     * starts an asynchronous permission request on the activity and returns false at once. The
     * outcome arrives through the activity's permission callback with request code 6213, not
     * through this return value.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        6213);
            }
        } else {
            return true;
        }
        return false;
    }
}
