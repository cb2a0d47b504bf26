/*
 * Keeps a temporary copy of the drawing being edited in the database, using one background thread.
 * start creates the thread, which waits for the first wakeup and then finds or creates the row
 * flagged isTemporaryData. On each later wakeup it writes cloned layers, the selected layer, the
 * background color and the real item id into that row. wakeup resumes the thread, or reruns it
 * once in forced mode if its setup failed, and cancel stops it. start throws if a thread is
 * already held, so cancel must run between two starts.
 */
package com.miratia.drawingboard.menu.main.control;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.DebugLog;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;

import java.sql.SQLException;
import java.util.ArrayList;

// 자동기록/임시저장 쓰레드
public class AutoSaveManager {

    private final Context               mContext;
    /**
     * Null before start and after cancel; start refuses to run while this is set.
     */
    private AutoSaveTempDataThread mAutoSaveTempDataThread;
    private FileItem mWorkItem;     // 자동 저장을 진행할 파일아이템

    public AutoSaveManager(Context context) {
        this.mContext = context;
    }

    // 자동기록/임시저장 쓰레드 시작
    public void start(FileItem workItem) {
        if (mAutoSaveTempDataThread != null) {
            throw new IllegalStateException();
        }
        // Kept so wakeup can build a replacement thread for the same item.
        this.mWorkItem = workItem;
        mAutoSaveTempDataThread = new AutoSaveTempDataThread(workItem, false);
        mAutoSaveTempDataThread.start();
    }

    // 자동기록/임시저장 쓰레드 깨움
    public void wakeup() {
        if (mAutoSaveTempDataThread != null) {
            // A live thread is resumed. A dead thread is replaced only when it ended because setup
            // failed, and otherwise it is left as it is.
            if (mAutoSaveTempDataThread.isAlive()) {
                mAutoSaveTempDataThread.wakeup();
            } else {
                if (mAutoSaveTempDataThread.mIsFailToCreateTempDB) {
                    // The replacement runs with forceRun, so it skips its first wait and retries
                    // setup at once, then waits for wakeups like a normal thread.
                    mAutoSaveTempDataThread = new AutoSaveTempDataThread(mWorkItem, true);
                    mAutoSaveTempDataThread.start();
                }
            }
        }
    }

    // 자동기록/임시저장 쓰레드 종료
    public void cancel() {
        if (mAutoSaveTempDataThread != null) {
            mAutoSaveTempDataThread.cancel();
        }
        // Clearing the field lets start be called again.
        mAutoSaveTempDataThread = null;
    }

    // 자동 저장 쓰레드.
    private class AutoSaveTempDataThread extends Thread {
        private static final String TEMP_FILE_NAME = "temporary";
        private final String TAG = AutoSaveTempDataThread.class.getSimpleName();
        /**
         * True means the thread should wait; wakeup clears it and the loop sets it again before
         * each save.
         */
        private volatile boolean mIsPaused;
        private volatile boolean mCancel;
        /**
         * Set when finding or creating the temporary row fails; the manager reads it from another
         * thread to decide on a restart.
         */
        private volatile boolean mIsFailToCreateTempDB;

        private final FileItem workItem;
        private final boolean mForceRun;    // 강제 1회 실행 후 다시 쉼.(임시저장 데이터 초기 생성실패 시 그 다음을 위해 사용됨)

        AutoSaveTempDataThread(FileItem workItem, boolean forceRun) {
            super("AutoSaveTempDataThread");
            this.mIsPaused = true;  // 최초에는 기다리도록 휴지상태로 시작
            this.workItem = workItem;
            this.mForceRun = forceRun;
        }

        void wakeup() {
            // Cleared before notify, so a thread that checks the flag inside its lock does not
            // start waiting, and a wakeup sent during a save makes the next loop pass save again
            // without waiting.
            mIsPaused = false;
            synchronized (this) {
                notify();
            }
        }

        void cancel() {
            DebugLog.d(TAG, "cancel()");
            mCancel = true;
            // The interrupt breaks a waiting thread out of wait, so it sees mCancel and ends
            // without another wakeup.
            interrupt();
        }

        @Override
        public void run() {

            DebugLog.d(TAG, "AutoSaveTempDataThread wait...");
            // 모든 작업 시작 전 대기상태로 돌입.
            synchronized (this) {
                try {
                    // A forced run skips this first wait so setup happens at once, and so does a
                    // wakeup that came before it. The loop below still waits for the next wakeup.
                    if (!mForceRun && mIsPaused) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt here comes from cancel; the mCancel check below then ends the
                    // thread.
                    e.printStackTrace();
                }
            }

            DebugLog.d(TAG, "AutoSaveTempDataThread wake up");
            if (mCancel) {
                DebugLog.d(TAG, "AutoSaveTempDataThread is terminated.");
                return;
            }

            Dao<FileItem, Integer> dao;
            FileItem tempData;
            int tempDataId = 0;
            try {
                dao = DababaseManager.getInstance(mContext).getDao(FileItem.class);

                // Only one temporary row is used; if several match, the first is taken.
                ArrayList<FileItem> result = (ArrayList<FileItem>) dao.queryForEq("isTemporaryData", true);
                if (result == null || result.isEmpty()) {
                    // With no temporary row yet, one is built with the work item's size, linked to
                    // it through realDataId and filled with copies of its layers.
                    tempData = new FileItem(mContext, TEMP_FILE_NAME, workItem.getWidth(), workItem.getHeight());
                    tempData.setIsEditing(true, mContext);
                    tempData.setTemporaryData(true);
                    tempData.setRealDataId(workItem.getId());
                    tempData.setBgColor(workItem.getBgColor());

                    ArrayList<Layer> tempLayerList = new ArrayList<>();
                    for (Layer layer : workItem.getLayerList()) {
                        if (mCancel) {
                            // Cancelling during the copy returns before create, so no row is
                            // written.
                            return;
                        }

                        Layer clone = new Layer(layer);
                        clone.saveState(mContext, true);
                        tempLayerList.add(clone);
                    }
                    tempData.setLayerList(tempLayerList);
                    tempData.selectLayer(workItem.getSelectedLayerPosition());
                    dao.create(tempData);
                    // The id set by create is kept for the update queries in the loop.
                    tempDataId = tempData.getId();
                } else {
                    // An existing row is reused: only its size and background color are refreshed
                    // here, and its layers are replaced on the first save.
                    tempData = result.get(0);
                    tempDataId = tempData.getId();
                    tempData.setWidth(workItem.getWidth());
                    tempData.setHeight(workItem.getHeight());
                    tempData.setBgColor(workItem.getBgColor());

                    dao.update(tempData);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.d(TAG, "AutoSaveTempDataThread can't create temp DB.");

                // The thread ends with this flag set, so the manager's next wakeup starts a forced
                // retry.
                mIsFailToCreateTempDB = true;

                // Only an SQLException shows the storage popup; any other error just ends the
                // thread.
                if (e instanceof SQLException) {
                    EtcUtils.notifyNotEnoughStoragePopup(mContext, mContext.getString(R.string.not_enough_storage2));
                }
                return;
            }

            // 깨어날 때마다 임시저장을 수행하고 다시 대기한다.
            while (!mCancel) {
                try {
                    if (mIsPaused) {
                        DebugLog.d(TAG, "AutoSaveTempDataThread wait...");
                        synchronized (this) {
                            // Checked again inside the lock so that a wakeup landing between the
                            // two checks does not leave the thread waiting.
                            if (mIsPaused) {
                                wait();
                            }
                        }
                        DebugLog.d(TAG, "AutoSaveTempDataThread wake up");
                    }

                    // Set before saving, so a wakeup that arrives during this save clears it again
                    // and causes one more pass.
                    mIsPaused = true;

                    if (mCancel) {
                        break;
                    }

                    // 임시저장 데이터 업데이트
                    ArrayList<Layer> tempLayerList = new ArrayList<>();
                    for (Layer layer : workItem.getLayerList()) {
                        if (mCancel) {
                            // This break only leaves the layer loop; the mCancel check before
                            // update stops the write.
                            break;
                        }
                        Layer clone = new Layer(layer);
                        clone.saveState(mContext, true);
                        tempLayerList.add(clone);
                    }

                    // 변경사항만 업데이트 쿼리로 임시저장 수행.
                    UpdateBuilder<FileItem, Integer> updateQuery = dao.updateBuilder();
                    // Only the row with the stored id changes, and only the listed columns, so
                    // width, height and name keep the values from setup.
                    updateQuery.where().eq("id", tempDataId);
                    updateQuery.updateColumnValue("mLayerList", tempLayerList);
                    updateQuery.updateColumnValue("mSelectedLayerPosition", workItem.getSelectedLayerPosition());
                    updateQuery.updateColumnValue("bgColor", workItem.getBgColor());
                    // realDataId is rewritten only when the work item is not itself a temporary
                    // row; otherwise the existing link is kept.
                    if (!workItem.isTemporaryData()) {
                        updateQuery.updateColumnValue("realDataId", workItem.getId());
                    }
                    if (mCancel) {
                        break;
                    }
                    updateQuery.update();

                } catch (InterruptedException e) {
                    // An interrupt from cancel lands here, and the loop condition then sees
                    // mCancel and exits.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();

                    // A database full error shows a popup; other failures are only logged, and the
                    // thread waits for the next wakeup.
                    if (e.getCause() instanceof SQLiteFullException) {
                        EtcUtils.notifyNotEnoughStoragePopup(mContext, mContext.getString(R.string.not_enough_storage2));
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();

                    if (e.getCause() instanceof SQLiteFullException) {
                        EtcUtils.notifyNotEnoughStoragePopup(mContext, mContext.getString(R.string.not_enough_storage2));
                    }
                }
            }
            DebugLog.d(TAG, "AutoSaveTempDataThread is terminated.");
        }
    }
}
