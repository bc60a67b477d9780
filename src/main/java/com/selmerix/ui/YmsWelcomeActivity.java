/*
 * Welcome screen with a single start button. If the service is already configured, the button
 * opens settings at once; otherwise it first shows the configuration dialog with a callback.
 * Opening settings closes this screen and clears the preference that shows it.
 */
package com.selmerix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.core.YmsConfigDialog;
import com.selmerix.data.PrefKey;
import com.selmerix.data.AccountPrefs;

public class YmsWelcomeActivity extends BaseActivity implements View.OnClickListener
{

    private ImageView  startButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yms_welcome);

        applyTitle(R.string.yms_setting_title);

        startButton = (ImageView) findViewById(R.id.let_us_start);
        startButton.setOnClickListener(this);
    }

    private void applyTitle(int resId)
    {
        // The title bar background and text colour come from the current skin, so onSkinChanged
        // reapplies them.
        findViewById(R.id.title_layout).setBackgroundDrawable(presenter.getSkinResources().getDrawable(56));
        TextView title = (TextView) findViewById(R.id.title);
        title.setTextColor(presenter.getSkinResources().getColor(32));
        title.setText(resId);
    }

    @Override
    public final void onSkinChanged()
    {
        applyTitle(R.string.yms_setting_title);
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        // Configured accounts skip the dialog. Otherwise WelcomeCallback receives both this
        // activity and the dialog it belongs to.
        if(YmsConfigDialog.isConfigured(this)){
            openSettings();
        }
        else {
            YmsConfigDialog configDialog = new YmsConfigDialog(this, null);
            configDialog.show(new WelcomeCallback(this, configDialog));
        }
    }

    final void openSettings()
    {
        // This screen finishes before settings start, so pressing back from settings does not
        // return here.
        finish();
        Intent intent = new Intent(this, YmsSettingActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        startActivity(intent);
        
        // set the flag to non display
        AccountPrefs.putBoolean(this, PrefKey.DISPLAY_YMS_WELCOME, false);
    }
}
