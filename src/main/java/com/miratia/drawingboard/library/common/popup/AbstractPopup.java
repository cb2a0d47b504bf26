/*
 * Base for popups whose own view becomes the content of an AlertDialog. Subclasses inflate into
 * this FrameLayout and add buttons or listeners through builder, then show() builds the dialog
 * once, enlarges its button text and displays it. Later show() calls reuse that dialog, so builder
 * changes made after the first show are not applied.
 */
package com.miratia.drawingboard.library.common.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.miratia.drawingboard.R;

public abstract class AbstractPopup extends FrameLayout implements DialogInterface.OnClickListener {
    protected final AlertDialog.Builder builder;
    /**
     * Null until the first show(); isShowing() and dismiss() treat null as not shown.
     */
    protected AlertDialog mDialog;

    public AbstractPopup(Context context) {
        super(context);
        builder = new AlertDialog.Builder(context);
        builder.setView(this);
    }

    public void show() {
        if (mDialog == null) {
            mDialog = builder.create();
            // Forces the dialog's views to be created now so the standard button ids can be found
            // before it is shown.
            mDialog.create();
            View positiveButton = mDialog.findViewById(android.R.id.button1);
            View negativeButton = mDialog.findViewById(android.R.id.button2);
            View neutralButton = mDialog.findViewById(android.R.id.button3);
            // button1, button2 and button3 are the positive, negative and neutral buttons; the
            // instanceof test also skips a null lookup.
            if (positiveButton instanceof Button) {
                ((Button) positiveButton).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.y35));
            }
            if (negativeButton instanceof Button) {
                ((Button) negativeButton).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.y35));
            }
            if (neutralButton instanceof Button) {
                ((Button) neutralButton).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.y35));
            }
        }

        if (needToShowKeyboard()) {
            Window window = mDialog.getWindow();
            // Clearing these flags lets the dialog window take focus and the input method, so the
            // keyboard requested next can appear.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        mDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int btnId) {

    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Subclasses return true to have the keyboard shown with the dialog.
     */
    protected boolean needToShowKeyboard() {
        return false;
    }
}
