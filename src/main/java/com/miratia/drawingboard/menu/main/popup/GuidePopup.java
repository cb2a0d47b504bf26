/*
 * Shows a guide message, with an optional image, and a checkbox whose checked state is written as
 * true under a caller-given preference key when the confirm button is pressed. Both constructors
 * share init, which takes -1 as the image id meaning no image.
 */
package com.miratia.drawingboard.menu.main.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.popup.AbstractPopup;

public class GuidePopup extends AbstractPopup {

    private       CheckBox mCheckBox;
    private       String   mPrefKey;

    public GuidePopup(Context context, String prefKey, int stringId) {
        super(context);
        init(context, prefKey, stringId, -1);
    }

    public GuidePopup(Context context, String prefKey, int stringId, int imageId) {
        super(context);
        init(context, prefKey, stringId, imageId);
    }

    private void init(Context context, String prefKey, int stringId, int imageId) {
        builder.setPositiveButton(R.string.confirm, this);
        LayoutInflater.from(context).inflate(R.layout.popup_guide, this);
        ImageView imageView = (ImageView) findViewById(R.id.popup_guide_iv_image);
        // The image view is made visible only when an image id is given; otherwise it keeps
        // whatever visibility the layout sets.
        if (imageId != -1) {
            imageView.setImageResource(imageId);
            imageView.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.popup_guide_tv_content)).setText(stringId);
        mCheckBox = (CheckBox) findViewById(R.id.popup_guide_checkbox);
        // Tapping anywhere in the area around the checkbox toggles it as well.
        findViewById(R.id.popup_guide_view_area_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBox.setChecked(!mCheckBox.isChecked());
            }
        });
        mPrefKey = prefKey;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Nothing is written when unchecked, so an earlier true under the same key is never
        // cleared here.
        if (mCheckBox.isChecked()) {
            SharedPreferencesManager.getsInstance(getContext()).setBooleanValue(mPrefKey, true);
        }
    }
}
