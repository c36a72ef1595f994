/*
 * Host activity that shows a navigation bar and starts a settings screen inside it. The launching
 * intent's setting_classname names the screen to start and setting_title its title; without a
 * class name it falls back to LauncherSettingActivity under this activity's title. Remaining
 * extras are forwarded to the started screen. For non-default screens the title text gets a
 * SettingMainCloseListener while resumed and a SettingMainNaviBackListener after a pause.
 */
package com.prinedex.spareparts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;
import com.prinedex.tiffany.widget.TFNaviBarActivity;

public class SettingMainActivity extends TFNaviBarActivity {

    private TextView titleView;

    private boolean isDefaultSettings;

    private String previousTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display settings are applied before the layout is inflated.
        Launcher.applyDisplaySetting(this, Launcher.readDisplaySetting(this));

        setContentView(R.layout.setting_main_activity);

        setHomeButtonImage(R.drawable.navibar_home_button);
        setBackButtonImage(R.drawable.navibar_back_button);

        setButtonMargins(18, 18);

        String title = null;
        String className = null;
        boolean bPreference = false;

        Intent intentSend = getIntent();
        Intent intentGo = new Intent();

        if (intentSend != null) {
            title = intentSend.getStringExtra("setting_title");
            if (title == null) {
                title = getTitle().toString();
            }
            previousTitle = intentSend.getStringExtra("setting_prev_title");
            className = intentSend.getStringExtra("setting_classname");
            bPreference = className != null;

            // All extras are copied first, then the three routing keys are removed so the started
            // screen receives only its own arguments.
            Bundle bundle = intentSend.getExtras();
            if (bundle != null) {
                intentGo.putExtras(bundle);
                intentGo.removeExtra("setting_title");
                intentGo.removeExtra("setting_prev_title");
                intentGo.removeExtra("setting_classname");
            }
        }
        // A missing intent or class name always opens the default screen and discards any title
        // passed in the extras.
        if (!bPreference) {
            title = getTitle().toString();
            className = "com.prinedex.spareparts.LauncherSettingActivity";
        }
        intentGo.setClassName(this, className);
        startContentActivity(title, intentGo);

        // Decides in onResume and onPause whether the title view gets listeners.
        isDefaultSettings = !bPreference;

        View titleBar = getNaviBar();
        titleView = (TextView)titleBar.findViewById(android.R.id.text1);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isDefaultSettings) {
            // previousTitle comes from setting_prev_title and is null when the caller did not pass
            // it.
            setBackTitle(previousTitle);
            titleView.setClickable(true);
            titleView.setOnClickListener(new SettingMainCloseListener(this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!isDefaultSettings) {
            titleView.setOnClickListener(new SettingMainNaviBackListener(this));
        }
    }
}
