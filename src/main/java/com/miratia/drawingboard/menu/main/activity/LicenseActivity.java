/*
 * Shows a static licence screen from a layout resource and finishes when its back button is
 * clicked; it holds no state and starts nothing else.
 */
package com.miratia.drawingboard.menu.main.activity;

import android.os.Bundle;
import android.view.View;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.BaseActivity;

/**
 * Shows the licences of the open-source libraries the app ships.
 */
public class LicenseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license);

        findViewById(R.id.activity_license_btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // No result is set before finishing, so a caller waiting for one gets RESULT_CANCELED.
        if (v.getId() == R.id.activity_license_btn_back) {
            finish();
        }
    }
}
