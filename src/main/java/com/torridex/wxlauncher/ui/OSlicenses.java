/*
 * Shows a scrolling list of third-party library licenses. onCreate sets up the action bar and
 * calls setupRecyclerView, which fills the licenses list through populateLicenses and hands it to
 * LicenseAdapter for display. The up arrow closes the screen.
 */
package com.torridex.wxlauncher.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.adapter.LicenseAdapter;
import com.torridex.wxlauncher.model.LicenseInfo;

import java.util.ArrayList;

public class OSlicenses extends AppCompatActivity {

    /**
     * Filled only by populateLicenses. Each call appends the three entries again, so it must run
     * once per activity creation.
     */
    ArrayList<LicenseInfo> licenses = new ArrayList<>();
    /**
     * Holder reused for each entry while it is built and added.
     */
    LicenseInfo currentLicense;

    private void setupRecyclerView() {
        populateLicenses();

        RecyclerView recyclerView = findViewById(R.id.licensesRV);
        recyclerView.setNestedScrollingEnabled(false);
        // Fixed size holds here because the list is complete before the adapter is attached and is
        // not changed afterwards.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        LicenseAdapter adapter = new LicenseAdapter(licenses, this);

        recyclerView.setAdapter(adapter);
    }

    private ArrayList<LicenseInfo> populateLicenses() {

        // The first entry takes its texts from string resources; the other two use inline strings.
        currentLicense = new LicenseInfo("Glide", getString(R.string.glideurl), getString(R.string.glide_copyright), getString(R.string.glide_license));
        licenses.add(currentLicense);

        currentLicense = new LicenseInfo("GSON", "https://github.com/google/gson", "Copyright 2008 Google Inc.", "https://github.com/google/gson/blob/master/LICENSE");
        licenses.add(currentLicense);

        currentLicense = new LicenseInfo("Number Picker", "https://github.com/ShawnLin013/NumberPicker", "Copyright (c) 2018 ShawnLin013", "https://github.com/ShawnLin013/NumberPicker/blob/master/LICENSE");
        licenses.add(currentLicense);

        return licenses;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oslicenses);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getSupportActionBar() != null) {
            //noinspection ConstantConditions
            getSupportActionBar().setTitle("Open Source Licenses");
        }

        setupRecyclerView();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == android.R.id.home) {
            // The up arrow simply finishes this activity, returning to whichever screen opened it.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
