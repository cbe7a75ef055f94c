/*
 * Hosts eight settings pages as swipeable tabs. setupViews builds the toolbar and
 * SettingsPagerAdapter, links the ViewPager and TabLayout both ways, then opens the page named by
 * the integer "type" extra, which SettingsActivity supplies for each menu row. Pages can also be
 * switched through selectTab. The options menu opens the license screen.
 */
package com.torridex.wxlauncher.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.fragments.AboutSettingsFragment;
import com.torridex.wxlauncher.fragments.AnimationPrefFragment;
import com.torridex.wxlauncher.fragments.DesktopSettingsFragment;
import com.torridex.wxlauncher.fragments.OtherSettingsFragment;
import com.torridex.wxlauncher.fragments.PinnedAppsFragment;
import com.torridex.wxlauncher.fragments.StartMenuPrefFragment;
import com.torridex.wxlauncher.fragments.TaskbarPrefFragment;
import com.torridex.wxlauncher.fragments.XCenterPrefFragment;
import com.torridex.wxlauncher.helpers.AdHelper;

public class SetPreferenceActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private SettingsPagerAdapter pagerAdapter;


    private void setupViews() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager());
        getSupportActionBar().setTitle("Customise WX Launcher");


        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Two listeners keep the tab highlight and the pager in step: swiping moves the tab
        // indicator, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Runs after both listeners are attached, so the matching tab is highlighted along with
        // the page.
        selectInitialTab();

        // Called once the pager is ready; whether anything appears is decided inside AdHelper.
        AdHelper.maybeShowSettingsInterstitial(this);
    }

    /**
     * The "type" extra must be an Integer page index from 0 to 7, matching
     * SettingsPagerAdapter.getItem. With no extras, getExtras() returns null, and the resulting
     * exception is swallowed, leaving the pager on its first page. A non-Integer value fails the
     * cast and is swallowed the same way.
     */
    private void selectInitialTab() {

        try {
            if (getIntent().getExtras().get("type") != null) {
                viewPager.setCurrentItem((Integer) getIntent().getExtras().get("type"));
            } else viewPager.setCurrentItem(0);
        } catch (Exception e) {

        }
    }

    /**
     * Lets code outside this class switch pages; the index uses the same 0 to 7 order as the
     * adapter.
     */
    public void selectTab(int tabNum) {
        viewPager.setCurrentItem(tabNum);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_preference);

        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_set_preference, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_opensource_licenses) {
            startActivity(new Intent(getApplicationContext(), OSlicenses.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a result for request code 652 can show the success message; every other request
        // code shows the denial toast whatever grantResults holds.
        if (requestCode == 652) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Please continue with the task now.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Permission denied .", Toast.LENGTH_SHORT).show();
            }
        } else Toast.makeText(this, "Permission denied .", Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps positions 0 to 7 to settings fragments. The order must agree with the numbers
     * SettingsActivity passes; for example, 5 opens TaskbarPrefFragment. FragmentPagerAdapter
     * calls getItem only when it has no existing fragment for a position, so each page is built
     * once per fragment manager.
     */
    public class SettingsPagerAdapter extends FragmentPagerAdapter {

        public SettingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {

                case 0:
                    return new XCenterPrefFragment();

                case 1:
                    return new PinnedAppsFragment();

                case 2:
                    return new StartMenuPrefFragment();


                case 3:
                    return new DesktopSettingsFragment();


                case 4:
                    return new AnimationPrefFragment();


                case 5:
                    return new TaskbarPrefFragment();

                case 6:
                    return new OtherSettingsFragment();

                case 7:
                    return new AboutSettingsFragment();

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 8;
        }
    }

}
