/*
 * Shows pinned apps as grid tiles in a RecyclerView; each AppEntry's title is used as a package
 * name for launching and icon lookup, and its id as the label in the options dialog. Binding gives
 * every tile a tap that toggles MainActivity's start menu and launches the package, falling back
 * to store links, and a long press that opens an options dialog for adding a desktop shortcut,
 * unpinning or opening app settings. One fixed package can get a live tile: with storage
 * permission and camera photos present, its icon runs a slideshow posted on the caller's Handler.
 * That slideshow shares photoHolder, photoPaths and photoIndex between binding and each timed
 * step. Other tiles first undo any slideshow state a recycled holder carried, may play a flip
 * animation, then show the app icon.
 */
package com.torridex.wxlauncher.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.model.AppEntry;
import com.torridex.wxlauncher.model.ItemGroup;
import com.torridex.wxlauncher.ui.MainActivity;

import java.util.ArrayList;

public class AppGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<AppEntry> apps;
    private Dialog optionsDialog;
    /**
     * Index into photoPaths of the next photo to load; it advances after each load, wraps to 0
     * after the last, and setPhotos does not reset it.
     */
    private int photoIndex = 0;
    private ArrayList<String> photoPaths;
    /**
     * Handler supplied by the caller on which slideshow steps are posted; stopSlideshow skips the
     * removal when it is null.
     */
    private Handler handler;
    /**
     * Holder the slideshow currently draws into; binding compares a recycled holder against it to
     * decide whether the slideshow must stop.
     */
    private IconViewHolder photoHolder;
    private RecyclerView recyclerView;

    public AppGridAdapter(ArrayList<AppEntry> apps, Context context, Handler handler) {
        this.apps = apps;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Sets FLAG_NOT_FOCUSABLE before show and clears it afterwards, so the dialog window is not
     * focusable at the moment it appears. While it is unfocusable, it copies the activity decor's
     * system UI visibility flags onto the dialog decor. The cast requires context to be an
     * Activity.
     */
    private void showDialog(Dialog dialog) {
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(((Activity) context)
                .getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Returns the entry at that position; ArrayList throws IndexOutOfBoundsException for a
     * position outside 0 to size minus 1.
     */
    public AppEntry getApp(int position) {
        return apps.get(position);
    }

    public IconViewHolder createHolder(ViewGroup parent, int viewType) {
        // The parent is assumed to be a RecyclerView and is kept in recyclerView.
        recyclerView = (RecyclerView) parent;
        // attachToRoot is false because the RecyclerView attaches item views itself.
        return new IconViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.grid_layout_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
        IconViewHolder holder = (IconViewHolder) viewHolder;
        bindViewHolder(holder, pos);
    }

    /**
     * Chooses one of two bindings by the entry's title. Everything sits in a try, so a failure is
     * printed and leaves the holder partly bound, possibly with listeners from an earlier binding.
     */
    public void bindViewHolder(final IconViewHolder holder, final int position) {
        try {
            // Only the entry whose title equals this one package name gets the photo tile; every
            // other entry takes the else branch.
            if (apps.get(position).title.equals("com.google.android.apps.photos")) {
                try {
                    // Click handlers read holder.getAdapterPosition() when the click happens
                    // rather than the bound position, so they follow moves and removals made after
                    // binding.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) context).toggleStartMenu();
                            // If launching fails for any reason, the catch opens a store page for
                            // the package instead. It tries the first store URL and, when no
                            // activity handles it, the second.
                            try {
                                Intent launchIntent = context.getPackageManager()
                                        .getLaunchIntentForPackage(apps.get(holder.getAdapterPosition()).title);
                                context.startActivity(launchIntent);
                            } catch (Exception ignore) {
                                final String pkg = apps.get(holder.getAdapterPosition()).title;
                                try {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(context.getString(R.string.market_url_1) + pkg)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(context.getString(R.string.market_url_2) + pkg)));
                                }

                            }
                        }
                    });

                    // Photos replace the icon only when hasStoragePermission passes and at least
                    // one camera photo is found; otherwise the plain app icon is shown.
                    if (hasStoragePermission()) {
                        // Each bind of this tile queries MediaStore again, and setPhotos restarts
                        // the slideshow from the current photoIndex.
                        ArrayList<String> photos = loadRecentPhotos();
                        if (photos.size() != 0) {
                            setPhotos(photos, holder);
                        } else {
                            holder.icon.setImageDrawable(LauncherHelper.getAppIcon(context, context.getPackageManager(), apps.get(position).title));
                        }
                    } else {
                        holder.icon.setImageDrawable(LauncherHelper.getAppIcon(context, context.getPackageManager(), apps.get(position).title));
                    }

                    // The photo tile's long press opens the options dialog without the flip
                    // animation that other tiles play.
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            showAppOptions(apps.get(holder.getAdapterPosition()));
                            return true;
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // A holder that showed the photos slideshow stops it, drops a photo still loading
                // and gets the icon's fit and inset back.
                if (holder.icon.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                    // The shared slideshow is stopped only when this holder is the one it draws
                    // into, since a different holder may have carried the photos earlier.
                    if (holder == photoHolder) {
                        stopSlideshow();
                    }
                    Glide.with(context).clear(holder.icon);
                    // Restores the inset padding that setPhotos set to zero.
                    int inset = context.getResources().getDimensionPixelSize(R.dimen.tile_icon_inset);
                    holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    holder.icon.setPadding(inset, inset, inset, inset);
                }
                // Flip effect: to_middle plays first, and its end listener starts from_middle. It
                // runs on every bind while start menu animations are enabled.
                if (LauncherHelper.areStartMenuAnimationsEnabled(context)) {
                    final Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.to_middle);
                    holder.itemView.startAnimation(myAnim);
                    myAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation newAnimation = AnimationUtils.loadAnimation(context, R.anim.from_middle);
                            holder.itemView.startAnimation(newAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                holder.icon.setImageDrawable(LauncherHelper.getAppIcon(context, context.getPackageManager(), apps.get(position).title));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).toggleStartMenu();
                        try {
                            Intent launchIntent = context.getPackageManager()
                                    .getLaunchIntentForPackage(apps.get(holder.getAdapterPosition()).title);
                            context.startActivity(launchIntent);
                        } catch (Exception ignore) {
                            final String pkg = apps.get(holder.getAdapterPosition()).title;
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(context.getString(R.string.market_url_1) + pkg)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(context.getString(R.string.market_url_2) + pkg)));
                            }

                        }
                    }
                });
                // Plays the same two-part flip, but the options dialog opens at once, not after
                // the animation ends.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (LauncherHelper.areStartMenuAnimationsEnabled(context)) {
                            final Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.to_middle);
                            holder.itemView.startAnimation(myAnim);
                            myAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    Animation newAnimation = AnimationUtils.loadAnimation(context, R.anim.from_middle);
                                    holder.itemView.startAnimation(newAnimation);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                        showAppOptions(apps.get(holder.getAdapterPosition()));
                        return true;
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /* Images */
    private void setPhotos(ArrayList<String> photos, IconViewHolder holder) {
        this.photoPaths = photos;
        this.photoHolder = holder;
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.icon.setPadding(0, 0, 0, 0);
        startSlideshow();
    }

    /**
     * A single Runnable instance, so removeCallbacks in stopSlideshow can find and remove the
     * queued step. Each run shows a photo, and showNextPhoto posts this task again, forming a
     * chain.
     */
    Runnable slideshowTask = new Runnable() {
        @Override
        public void run() {
            showNextPhoto();
        }
    };

    /**
     * Queues the next slideshow step 2000 ms from now on the shared handler.
     */
    private void scheduleSlideshow() {
        handler.postDelayed(slideshowTask, 2000);
    }

    /**
     * Removes a queued step, so only one chain runs, then shows the first photo right away rather
     * than after the delay. The return value is always 1.
     */
    public int startSlideshow() {
        stopSlideshow();
        showNextPhoto();
        return 1;
    }

    /**
     * Removes only a step still waiting in the queue; a photo load already started is not
     * cancelled.
     */
    public void stopSlideshow() {
        if(handler!=null) {
            handler.removeCallbacks(slideshowTask);
        }
    }

    private void showNextPhoto() {
        // The animation is chosen from photoIndex before it advances: remainders 0 and 2 slide to
        // the bottom, and 1 and 3 slide to the right. Photos with indices 0, 1, 2, 0 therefore
        // alternate bottom, right, bottom, bottom.
        int i = photoIndex % 4;

        if (LauncherHelper.areLiveTileAnimationsEnabled(context)) {
            switch (i) {
                case 0: {
                    Animation an = AnimationUtils.loadAnimation(context, R.anim.slide_to_bottom);
                    photoHolder.icon.startAnimation(an);
                    break;
                }
                case 1: {
                    Animation an = AnimationUtils.loadAnimation(context, R.anim.slide_to_right);
                    photoHolder.icon.startAnimation(an);
                    break;
                }
                case 2: {
                    Animation an = AnimationUtils.loadAnimation(context, R.anim.slide_to_bottom);
                    photoHolder.icon.startAnimation(an);
                    break;
                }
                case 3: {
                    Animation an = AnimationUtils.loadAnimation(context, R.anim.slide_to_right);
                    photoHolder.icon.startAnimation(an);
                    break;
                }
            }
        }

        // Loads the current path, then advances the index. With 3 paths and photoIndex 2, 2 < 2
        // fails and the index wraps to 0. If anything here throws, for example with an empty list,
        // scheduling is skipped and the chain ends.
        try {
            Glide.with(context).load(photoPaths.get(photoIndex)).into(photoHolder.icon);
            if (photoIndex < photoPaths.size() - 1)
                photoIndex++;
            else
                photoIndex = 0;
            scheduleSlideshow();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Paths of up to ten newest photos in the "Camera" bucket.
    private ArrayList<String> loadRecentPhotos() {

        ArrayList<String> imagePaths = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();

        String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.MIME_TYPE};

        // The bucket name is passed through a ? placeholder and selectionArgs rather than being
        // joined into the selection text.
        String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?";
        String[] selectionArgs = {"Camera"};
        String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";

        Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);

        // With a null cursor the count stays 0, the loop adds nothing and an empty list is
        // returned.
        int imageCounter = 0;

        if (imageCursor != null)
            imageCounter = imageCursor.getCount();

        // Reads at most the first ten rows, which are the newest by DATE_TAKEN. With 25 rows it
        // reads rows 0 to 9; with 4 rows it reads 0 to 3, and the other six passes just continue.
        for (int i = 0; i < 10; i++) {
            if (i < imageCounter) {
                imageCursor.moveToPosition(i);
                // Column 1 of the projection is DATA, the file path that Glide later loads; the
                // other four columns are queried but not read.
                imagePaths.add(imageCursor.getString(1));
            } else {
                continue;
            }
        }
        if (imageCursor != null)
            imageCursor.close();
        return imagePaths;
    }
    /* Images */

    private void closeMenus() {
        if (optionsDialog != null) {
            if (optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
        ((MainActivity) context).toggleStartMenu();
        ((MainActivity) context).setupPinnedApps();
    }

    /**
     * Holds only the tile's icon view; the click listeners are set on itemView during binding.
     */
    class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public IconViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
        }
    }

    /**
     * Builds a new dialog on each long press and stores it in optionsDialog so closeMenus can
     * dismiss it. The icon comes from the entry's title and the label from its id. Gravity is
     * applied after showDialog, placing the dialog at the end edge, vertically centred.
     */
    private void showAppOptions(final AppEntry entry) {
        optionsDialog = new Dialog(context);
        optionsDialog.setContentView(R.layout.life_pinned_app_options);
        ((ImageView) optionsDialog.findViewById(R.id.appImage))
                .setImageDrawable(LauncherHelper.getAppIcon(context, context.getPackageManager(), entry.title));
        ((TextView) optionsDialog.findViewById(R.id.appName)).setText(entry.id);
        showDialog(optionsDialog);
        optionsDialog.getWindow().setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        optionsDialog.findViewById(R.id.createShortcut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
                // Saves a desktop shortcut built from a copy of the entry, reloads the desktop
                // icons, then closes the menus. closeMenus finds the dialog already dismissed, so
                // it only toggles the start menu and refreshes pins.
                AppEntry entry1 = new AppEntry(entry.id, entry.title, entry.iconPath, entry.sortOrder, false);
                ItemGroup shortcut = new ItemGroup(false, entry1, null);
                LauncherPrefs.addDesktopShortcut(context, shortcut);
                ((MainActivity) context).loadDesktopIcons();
                closeMenus();
            }
        });
        // Unpinning removes a copy of the entry from prefs, refreshes every row and informs
        // MainActivity. Unlike the other two actions, it does not call closeMenus, so the start
        // menu stays as it is.
        optionsDialog.findViewById(R.id.UnpinToStartMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog.dismiss();
                AppEntry entry1 = new AppEntry(entry.id, entry.title, entry.iconPath, entry.sortOrder, false);
                LauncherPrefs.removePinnedApp(context, entry1);
                notifyDataSetChanged();
                ((MainActivity) context).removeShortcutApp(entry1);
            }
        });
        // Opens the system settings for the entry's package, then closes the menus.
        optionsDialog.findViewById(R.id.Properties).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog.dismiss();
                LauncherHelper.openAppSettings(context, entry.title);
                closeMenus();
            }
        });
    }

    /**
     * Appends to the shared list and notifies the RecyclerView of an insertion.
     */
    public void addApp(AppEntry entry) {
        apps.add(entry);
        notifyItemInserted(getItemCount());
    }

    /**
     * Scans the whole list and keeps the index, found through indexOf, of the last entry whose
     * title matches. The entry must be present: otherwise index stays -1 and apps.remove throws
     * IndexOutOfBoundsException.
     */
    public void removeApp(AppEntry entry) {
        int index = -1;
        for (AppEntry e : apps) {
            if (e.title.equals(entry.title)) {
                index = apps.indexOf(e);
            }
        }
        apps.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Runtime permissions exist only from API 23; below that, permissions are granted at install,
     * so true is returned.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }
}
