/*
 * Non-cancelable dialog showing a bar and a percentage label for a task's progress.
 */
package com.miratia.drawingboard.library.common.popup;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miratia.drawingboard.R;

import java.util.Locale;

public class ProgressbarDialog extends Dialog {
    private final TextView tvProgress;
    private final ProgressBar progressBar;

    public ProgressbarDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_progressbar);
        progressBar = findViewById(R.id.dialog_progressbar_progressbar);
        // A maximum of 100 makes the progress value a percentage.
        progressBar.setMax(100);
        tvProgress = findViewById(R.id.dialog_progressbar_tv_progress);
        setCancelable(false);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // Formats with the default locale and a literal percent sign, so 42 shows as "42%".
        tvProgress.setText(String.format(Locale.getDefault(), "%d%%", progress));
    }
}
