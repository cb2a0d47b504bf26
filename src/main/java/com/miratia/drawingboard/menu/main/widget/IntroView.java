/*
 * Startup screen that chains asynchronous commands to decide which drawing to open. After a 500 ms
 * delay it clears temporary files, then lists file items with temporary data included. It then
 * either loads one item's detail or hands back the whole list, with each step's result arriving in
 * onResponse, which starts the next command. The listener given to showIntro receives a one-item
 * list after a successful detail load, the full list when nothing is opened automatically, or null
 * when a later step fails or returns no data. During a detail load the progress bar and text track
 * the command, and the view consumes every touch.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.data.AbstractCommand;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.command.request.CmdClearTempFiles;
import com.miratia.drawingboard.library.data.command.request.CmdGetFileItemDetail;
import com.miratia.drawingboard.library.data.command.request.CmdGetFileItemList;
import com.miratia.drawingboard.library.data.command.response.ResGetFileItemDetail;
import com.miratia.drawingboard.library.data.command.response.ResGetFileItemList;
import com.miratia.drawingboard.library.data.listener.IProgressListener;
import com.miratia.drawingboard.library.data.listener.IRequestListener;
import com.miratia.drawingboard.library.data.table.FileItem;

import java.util.ArrayList;
import java.util.Locale;

public class IntroView extends LinearLayout implements IRequestListener {

    public interface OnIntroProcessListener {
        void onIntroProcessDone (ArrayList<FileItem> fileItemList);
    }

    private final ProgressBar progressBar;
    private final TextView tvProgress;

    private OnIntroProcessListener mOnIntroProcessListener;

    public IntroView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_intro, this);

        progressBar = (ProgressBar) findViewById(R.id.view_intro_progressbar);
        progressBar.setMax(100);
        tvProgress = (TextView) findViewById(R.id.view_intro_tv_progress);
    }

    public void showIntro (final OnIntroProcessListener l) {

        // The listener is kept in a field because the result is delivered later from onResponse,
        // not from this method.
        mOnIntroProcessListener = l;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                (new CmdClearTempFiles(getContext())).execute(IntroView.this);
            }
        }, 500);
    }

    @Override
    public boolean onResponse(AbstractCommand command) {

        // A result code of 0 is treated as success, and every other code goes to the else branch
        // below.
        if (command.getResultCode() == 0) {
            if (command.getCommandId() == CommandDefinition.COMMAND_ID.CMD_CLEAR_TEMP_FILES) {
                CmdGetFileItemList cmdGetFileItemList = new CmdGetFileItemList(getContext());
                // Temporary data is included so the loop below can find temporary items.
                cmdGetFileItemList.setIncludeTempData(true);
                cmdGetFileItemList.execute(this);

            } else if (command.getCommandId() == CommandDefinition.COMMAND_ID.CMD_GET_FILE_ITEM_LIST) {

                ResGetFileItemList resGetFileItemList = (ResGetFileItemList) command.getResponseData();
                if (resGetFileItemList != null) {
                    ArrayList<FileItem> fileItemList = (ArrayList<FileItem>) resGetFileItemList.getFileItemList();
                    if (fileItemList != null) {
                        // 임시데이터에 아이템이 있다면 불러온다.
                        for (FileItem fileItem : fileItemList) {
                            if (fileItem.isTemporaryData()) {
                                // 상세정보를 얻어오자
                                requestFileItemDetail(fileItem);
                                return true;
                            }
                        }

                        // 임시데이터아이템이 없는데 아이템이 한개인경우, 그것을 불러온다
                        if (fileItemList.size() == 1) {
                            requestFileItemDetail(fileItemList.get(0));

                        } else if (mOnIntroProcessListener != null) {
                            mOnIntroProcessListener.onIntroProcessDone(fileItemList);
                        }
                    } else if (mOnIntroProcessListener != null) {
                        mOnIntroProcessListener.onIntroProcessDone(null);
                    }
                } else if (mOnIntroProcessListener != null) {
                    mOnIntroProcessListener.onIntroProcessDone(null);
                }

            } else if (command.getCommandId() == CommandDefinition.COMMAND_ID.CMD_GET_FILE_ITEM_DETAIL) {
                ResGetFileItemDetail resGetFileItemDetail = (ResGetFileItemDetail) command.getResponseData();
                if (resGetFileItemDetail != null) {
                    FileItem fileItem = resGetFileItemDetail.getFileItem();

                    if (fileItem != null) {
                        // The loaded item is wrapped in a one-element list to match the type the
                        // listener takes.
                        ArrayList<FileItem> resultList = new ArrayList<>();
                        resultList.add(fileItem);

                        if (mOnIntroProcessListener != null) {
                            mOnIntroProcessListener.onIntroProcessDone(resultList);
                        }

                        // 상세정보를 읽어들여와 핸들러 탄다.
                        return true;
                    }
                }
                // Reached when the detail response or its file item is null.
                if (mOnIntroProcessListener != null) {
                    mOnIntroProcessListener.onIntroProcessDone(null);
                }
            }

        } else {

            // A failed temp-file clear does not stop the sequence, and listing proceeds exactly as
            // on success. Any other failed command reports null.
            if (command.getCommandId() == CommandDefinition.COMMAND_ID.CMD_CLEAR_TEMP_FILES) {
                CmdGetFileItemList cmdGetFileItemList = new CmdGetFileItemList(getContext());
                cmdGetFileItemList.setIncludeTempData(true);
                cmdGetFileItemList.execute(this);
            } else if (mOnIntroProcessListener != null) {
                mOnIntroProcessListener.onIntroProcessDone(null);
            }
        }


        return true;
    }

    private void requestFileItemDetail (FileItem fileItem) {
        // Only the detail step shows the progress bar.
        progressBar.setVisibility(VISIBLE);
        CmdGetFileItemDetail cmdGetFileItemDetail = new CmdGetFileItemDetail(getContext());
        cmdGetFileItemDetail.setId(fileItem.getId());
        cmdGetFileItemDetail.execute(this, new IProgressListener() {
            @Override
            public void onChangedProgress(AbstractCommand cmd, int progress) {
                progressBar.setProgress(progress);
                // A progress of 42 is shown as "42%".
                tvProgress.setText(String.format(Locale.getDefault(), "%d%%", progress));
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so taps do not reach views underneath while the
        // intro is shown.
        return true;
    }
}
