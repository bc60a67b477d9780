/*
 * Shows the exchange phone number list layout and hands its behaviour to one
 * ExchangePhoneController, which is registered after the layout is inflated.
 */
package com.selmerix.ui.activity;

import com.selmerix.ui.BaseActivity;
import android.os.Bundle;

import com.selmerix.R;
import com.selmerix.ui.controller.ExchangePhoneController;
import com.selmerix.ui.view.ActivityContentView;

public class ExchangePhoneActivity extends BaseActivity implements ActivityContentView {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exchange_phone_number_list);

        addController(new ExchangePhoneController(this));
    }
}
