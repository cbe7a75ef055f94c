/*
 * Shows the splash layout with its logo fading in, then after a two-second delay opens
 * MainActivity and closes itself. The delay is posted to a Handler on the main thread, so the
 * switch happens on the UI thread.
 */
package com.torridex.wxlauncher.ununsed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.ui.MainActivity;

public class UnusedSplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);

        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_splash);

        // Hiding this image leaves the logo as the only visible picture during the fade.
        findViewById(R.id.imageView).setVisibility(View.GONE);
        final ImageView logo = findViewById(R.id.Logo);
        logo.setVisibility(View.VISIBLE);
        logo.setAnimation(fadeIn);

        // A Handler built without a Looper binds to the calling thread, here the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(UnusedSplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        }, 2000);
    }

}
