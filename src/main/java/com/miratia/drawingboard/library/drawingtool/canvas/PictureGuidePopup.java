/*
 * Shows a yes/no guide dialog built from the picture-guide layout, with a checkbox and a larger
 * area around it that also toggles it. Either button stores a preference flag when the box is
 * checked, and the positive button also opens the player activity with a fixed video id.
 */
package com.miratia.drawingboard.library.drawingtool.canvas;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.popup.AbstractPopup;
import com.miratia.drawingboard.menu.main.activity.YoutubePlayerActivity;

public class PictureGuidePopup extends AbstractPopup {

    private final CheckBox mCheckBox;

    public PictureGuidePopup(Context context) {
        super(context);
        builder.setNegativeButton(R.string.no, this);
        builder.setPositiveButton(R.string.yes, this);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.popup_picture_guide, this);
        mCheckBox = findViewById(R.id.popup_picture_guide_checkbox);
        // The wider tap area flips the checkbox, so the user does not have to hit the small box
        // itself.
        findViewById(R.id.popup_picture_guide_view_area_checkbox).setOnClickListener(
                view -> mCheckBox.setChecked(!mCheckBox.isChecked()));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // The checked state is saved on either button, so choosing "no" still records the flag.
        if (mCheckBox.isChecked()) {
            SharedPreferencesManager.getsInstance(getContext())
                    .setBooleanValue("PREF_KEY_IS_SHOWN_PICTURE_GUIDE", true);
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(getContext(), YoutubePlayerActivity.class);
            intent.putExtra(YoutubePlayerActivity.BUNDLE_ARG_VIDEO_ID, "Moyaoy-IL-Y");
            getContext().startActivity(intent);
        }
    }

}
