/*
 * Runs a six-page first-run setup that the user steps through only with the two bottom buttons,
 * because swiping is turned off. The right button calls validateAndAdvance. It asks the visible
 * page's fragment, found through OnboardingPagerAdapter.getCurrentFragment, whether a choice was
 * made before moving on. Each page change then relabels the buttons and redraws the white progress
 * bar, while the wallpaper is painted behind the pages, with a permission request and a blue
 * fallback when it can't be read. SKIP on page 0 or START on page 5 ends in finishSetup, which
 * stores the isDemoShown flag so later launches go straight to MainActivity.
 */
package com.torridex.wxlauncher.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.Constants;
import com.torridex.wxlauncher.helpers.ColorUtils;
import com.torridex.wxlauncher.helpers.CustomViewPager;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.SupportHelper;
import com.torridex.wxlauncher.welcome.WelcomeIntroFragment;
import com.torridex.wxlauncher.welcome.WelcomeLiveTilesFragment;
import com.torridex.wxlauncher.welcome.WelcomePrefsFragment;
import com.torridex.wxlauncher.welcome.WelcomeStartMenuFragment;
import com.torridex.wxlauncher.welcome.WelcomeStyleFragment;
import com.torridex.wxlauncher.welcome.WelcomeWidthFragment;

public class InitLauncherActivity extends AppCompatActivity {

    TextView leftButton, rightButton;
    CustomViewPager viewPager;
    /**
     * Also the source of the visible page's fragment for validation and permission updates, so its
     * page order must match the positions checked in validateAndAdvance and
     * onRequestPermissionsResult.
     */
    InitLauncherActivity.OnboardingPagerAdapter pagerAdapter;
    LinearLayout progressLayout;
    /**
     * Set to true only when a result for request code 652 reports a grant; nothing in this class
     * sets it back to false.
     */
    public boolean storagePermissionGranted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_launcher);

        // Once finishSetup has stored isDemoShown, setup is skipped: the activity finishes and
        // opens MainActivity, even though the layout above was already inflated.
        if(LauncherPrefs.getBoolean(this,"isDemoShown",false)){
            finish();
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
        }else {
            loadWallpaper();
            initViews();
        }
    }

    /**
     * Moves forward one page only if the current page's check passes; on failure it shows a toast
     * and stays. Each case casts getCurrentFragment() to the type getItem returns for that
     * position, so reordering adapter pages must be matched here. Page 0 has no check. Any other
     * position, including 5, returns without moving, because the right button sends page 5 to
     * finishSetup instead.
     */
    private void validateAndAdvance(int currentPosition) {
        switch (currentPosition){
            case 0:
                break;

            case 1:
                if (! ((WelcomeStyleFragment) pagerAdapter.getCurrentFragment()).choiceMade){
                    Toast.makeText(this,"Please choose desktop style by tapping on any one of the styles.",Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            case 2:
                if (! ((WelcomeStartMenuFragment) pagerAdapter.getCurrentFragment()).choiceMade){
                    Toast.makeText(this,"Please choose app drawer style by tapping on any one of the styles.",Toast.LENGTH_SHORT).show();
                    return;
                }

                break;

            case 3:
                if (! ((WelcomeWidthFragment) pagerAdapter.getCurrentFragment()).choiceMade){
                    Toast.makeText(this,"Please choose start menu layout by tapping on any one of the styles.",Toast.LENGTH_SHORT).show();
                    return;
                }
                break;

            case 4:
                // The stored live-photos preference counts as true when it was never saved.
                boolean liveTile = LauncherPrefs.getBoolean(this, "enable_live_photos_tile",true);
                // Because && binds tighter than ?:, the else branch is the whole
                // isLiveTilesEnabled && !hasStoragePermission pair. With the preference on,
                // missing permission alone blocks. With it off, blocking also needs the fragment
                // to report live tiles enabled: preference off, fragment enabled and no permission
                // blocks, while preference off and fragment disabled passes.
                if (liveTile ? (!hasStoragePermission()) : ( (( WelcomeLiveTilesFragment) pagerAdapter.getCurrentFragment()).isLiveTilesEnabled()) && (!hasStoragePermission())){
                  ((WelcomeLiveTilesFragment) pagerAdapter.getCurrentFragment()).updateStoragePermissionStatus();
                  Toast.makeText(this,"You need to grant Storage permission in order to enable live tile." +
                          "Please grant the permission or turn off live tiles.",Toast.LENGTH_LONG).show();

                    return;
                }
                break;

            default:
                return;
        }

        viewPager.setCurrentItem(currentPosition + 1);
    }

    /**
     * Replaces the progress bar with one white LinearLayout whose width grows with the page: 10,
     * 25, 45, 65 and 85 percent of the screen for pages 0 to 4, and full width for page 5.
     * Clearing the children first keeps a single bar. A position outside 0 to 5 returns after the
     * clear, leaving the bar empty.
     */
    private void updateProgressIndicator(int currentPosition) {
        progressLayout.removeAllViews();

        LinearLayout view;

        switch (currentPosition){
            case 0:
                view = new LinearLayout(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Integer division runs first, so widths snap to whole hundredths of the screen.
                // On a 1080-pixel screen, 1080 / 100 = 10, giving 100 pixels here and 250 on page
                // 1.
                params.width = ColorUtils.getScreenWidth(this) / 100 * 10;   // 10 is the percent of screen to cover
                view.setLayoutParams(params);
                break;

            case 1:
                view = new LinearLayout(this);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params2.width = ColorUtils.getScreenWidth(this) / 100 * 25; // 25 is the percent of screen to cover
                view.setLayoutParams(params2);
                break;

            case 2:
                view = new LinearLayout(this);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params3.width = ColorUtils.getScreenWidth(this) / 100 * 45; // 45 is the percent of screen to cover
                view.setLayoutParams(params3);
                break;

            case 3:
                view = new LinearLayout(this);
                LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params4.width = ColorUtils.getScreenWidth(this) / 100 * 65; // 65 is the percent of screen to cover
                view.setLayoutParams(params4);
                break;

            case 4:
                view = new LinearLayout(this);
                LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params5.width = ColorUtils.getScreenWidth(this) / 100 * 85;    // 85 is the percent of screen to cover
                view.setLayoutParams(params5);
                break;

            case 5:
                // make a full screen progress bar
                view = new LinearLayout(this);
                LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params6);
                break;

                default:
                    return;
        }
        // Every case shares this colour and the add below; only the width differs.
        view.setBackgroundColor(Color.WHITE);

        progressLayout.addView(view);
    }
     

    private void initViews() {
        viewPager = findViewById(R.id.initVP);
        // With swiping off, pages change only through the button handlers, which is what lets
        // validateAndAdvance gate every forward move.
        viewPager.setPagingEnabled(false);

        pagerAdapter = new InitLauncherActivity.OnboardingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        progressLayout = findViewById(R.id.progressLayout);

        leftButton = findViewById(R.id.btn1);
        rightButton = findViewById(R.id.btn2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int p) {
                // On page 0 the left button ends setup early, so it reads SKIP; on later pages it
                // steps back.
                if (p != 0)
                    leftButton.setText("PREVIOUS");
                else
                    leftButton.setText("SKIP");

                leftButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                // The last page turns the right button into START with an icon, matching the click
                // handler that calls finishSetup on page 5.
                if (p == 5){
                    rightButton.setText("START");
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.start_icon_for_btn), null, null, null);
                }
                else{
                    rightButton.setText("NEXT");
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                    updateProgressIndicator(p);
            }
        });

        // Draws the bar for page 0, where the pager starts.
        updateProgressIndicator(0);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int currentPosition = viewPager.getCurrentItem();
                // Going back skips validation; on page 0 this is the SKIP action.
                if (currentPosition != 0) viewPager.setCurrentItem(currentPosition - 1);
                else finishSetup();

            }
        });


        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int currentPosition = viewPager.getCurrentItem();

                // Pages 0 to 4 go through validation, and page 5 ends setup.
                if (currentPosition != 5){
                    validateAndAdvance(currentPosition);
                }
                else finishSetup();

            }
        });

    }


    /**
     * The flag is saved before the delay, so even if the user leaves during the dialog, this
     * activity skips setup on its next creation.
     */
    private void finishSetup() {

        LauncherPrefs.saveBoolean(this,"isDemoShown",true);
        // handle the data save and set up launcher
        final Dialog settingUpDialog = SupportHelper.createProgressDialog(this, "Setting up your desktop");
        settingUpDialog.show();

        // The Handler is created here on the UI thread, so after 1500 ms the runnable runs there,
        // dismissing the dialog before finishing and opening MainActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                settingUpDialog.dismiss();
                finish();
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
            }
        }, 1500);
    }


    /**
     * Supplies the six setup pages by position and remembers which fragment the pager last made
     * primary, so the activity can reach the visible page's fragment.
     */
    public class OnboardingPagerAdapter extends FragmentPagerAdapter {

        private Fragment currentFragment;

        public OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return new WelcomeIntroFragment();

                case 1:
                    return new WelcomeStyleFragment();

                case 2:
                    return new WelcomeStartMenuFragment();

                case 3:
                    return new WelcomeWidthFragment();

                case 4:
                    return new WelcomeLiveTilesFragment();

                case 5:
                    return new WelcomePrefsFragment();

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls setPrimaryItem repeatedly, and the reference changes only when a
            // different fragment becomes primary. Until the first call, getCurrentFragment returns
            // null.
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }
    }


    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already held, or below API 23, where runtime
     * grants don't exist. Otherwise it starts a request under REQUEST_WALLPAPER_PERMISSION and
     * returns false, and the outcome later reaches onRequestPermissionsResult.
     */
    private boolean requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                //Permission not provided, requesting it
                ActivityCompat.requestPermissions(InitLauncherActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_WALLPAPER_PERMISSION);
                return false;
            }
        }
        return true;
    }

    /**
     * Paints the root layout behind the pager; callers pass either a wallpaper drawable or a plain
     * colour.
     */
    public void setWallpaperBackground(Drawable drawable) {
        findViewById(R.id.rootInitLayoutDesktop).setBackground(drawable);
    }

    /**
     * Same check as requestStoragePermission, but it never prompts; below API 23 it reports true.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        } else return true;
    }

    public void loadWallpaper() {

        // A stored value other than "default" is treated as a path to an image file; the default
        // value selects the system wallpaper.
        String wallPath = LauncherPrefs.getString(getApplicationContext(), "wallpaper_path", "default");
        if (wallPath.equals("default")) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            try {
                setWallpaperBackground(wallpaperManager.getDrawable());
            } catch (Exception e) {
                // When reading the system wallpaper throws, permission is requested, and the retry
                // happens in onRequestPermissionsResult under the wallpaper request code.
                requestStoragePermission();
                e.printStackTrace();
            }
        } else {
            try {
                setWallpaperBackground(Drawable.createFromPath(wallPath));
            } catch (Exception e) {
                // If the custom file throws while loading, the system wallpaper is used instead;
                // an exception from this fallback is not caught.
                setWallpaperBackground(WallpaperManager.getInstance(this).getDrawable());
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request code 652, a grant sets storagePermissionGranted. If page 4 is showing, its
        // fragment refreshes its status whether or not permission was given.
        if (requestCode == 652) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                Toast.makeText(this, "Storage Permission granted", Toast.LENGTH_SHORT).show();
                storagePermissionGranted = true;

            }
            if (viewPager.getCurrentItem() == 4) {
               ((WelcomeLiveTilesFragment) pagerAdapter.getCurrentFragment()).updateStoragePermissionStatus();
            }
        } else if (requestCode == Constants.REQUEST_WALLPAPER_PERMISSION) {
            // The outer catch covers an empty grantResults, which a cancelled request produces,
            // and any failure in the retry path, falling back to the blue colour just as a denial
            // does.
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        setWallpaperBackground(wallpaperManager.getDrawable());
                    } catch (Exception e) {
                        // A failure even after the grant requests the permission again.
                        requestStoragePermission();
                        e.printStackTrace();
                    }
                } else {
                    setWallpaperBackground(new ColorDrawable(getResources().getColor(R.color.blue_500)));
                }
            } catch (Exception e) {
                setWallpaperBackground(new ColorDrawable(getResources().getColor(R.color.blue_500)));
            }
        }
    }
}
