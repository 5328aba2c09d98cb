/*
 * Shows a zooming logo while a license check runs, then opens the main screen. The main activity
 * is scheduled only once LicenseManager reports completion, after a fixed delay and with a fade
 * transition. The splash then finishes itself.
 */
package com.norvera.hercule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.norvera.hercule.tools.LicenseManager;

public class SplashScreenActivity extends Activity {

    /**
     * Delay in milliseconds, counted from the license callback rather than from launch, so the
     * total splash time is the check's duration plus 700.
     */
    private static int splashDelayMillis = 700;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
        ImageView logo = findViewById(R.id.logo);
        Animation zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_and_out);
        logo.startAnimation(zoomAnimation);

        LicenseManager.check(this, new LicenseManager.StartupCallback() {
            @Override
            public void onComplete() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        SplashScreenActivity.this.startActivity(mainIntent);
                        SplashScreenActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        // Finishing removes the splash from the back stack, so pressing back in
                        // the main screen does not return here.
                        SplashScreenActivity.this.finish();
                    }
                }, splashDelayMillis);
            }
        });
    }

}
