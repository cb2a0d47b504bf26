package com.miratia.drawingboard.menu.main.activity;

import android.os.Bundle;
import android.view.View;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.BaseActivity;

/**
 * Shows the app's copyright notice.
 */
public class CopyrightActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_copyright);

        findViewById(R.id.activity_copyright_btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is the whole activity, so the id check limits finishing to the back button.
        if (v.getId() == R.id.activity_copyright_btn_back) {
            finish();
        }
    }
}
