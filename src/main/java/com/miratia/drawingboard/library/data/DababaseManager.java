/*
 * Singleton that gives out ORMLite DAOs for the drawing database. The ORMLite helper is obtained
 * through OpenHelperManager. LocalDBHelper creates the FileItem and ColorItem tables on a fresh
 * database. On older databases it applies ALTER TABLE steps chosen by the stored version. release
 * clears the singleton and returns the helper.
 */
package com.miratia.drawingboard.library.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.miratia.drawingboard.library.data.table.ColorItem;
import com.miratia.drawingboard.library.data.table.FileItem;

import java.sql.SQLException;

public class DababaseManager {

    private static final String DATABASE_NAME = "drawing_info.db";
    /**
     * Raising this runs onUpgrade on existing databases; each new schema change needs its own
     * oldVersion block below.
     */
    private static final int DATABASE_VERSION = 9;
    private static DababaseManager sDbMgr;
    private final LocalDBHelper mDbHelper;

    private DababaseManager(Context context) {
        // OpenHelperManager counts helper users; this getHelper is balanced by releaseHelper in
        // release.
        mDbHelper = OpenHelperManager.getHelper(context, LocalDBHelper.class);
    }

    /**
     * 클래스를 초기화한다.
     */
    public static DababaseManager getInstance(Context context) {

        // 생성하지 않은 경우
        if (sDbMgr == null) {
            // The context is used only on the first call; later calls ignore it.
            sDbMgr = new DababaseManager(context);
        }
        return sDbMgr;
    }

    /**
     * The DAO type D is inferred from the caller's assignment; a wrong target type fails only when
     * used.
     */
    public <D extends Dao<T, ?>, T> D getDao(Class<T> dataType) throws SQLException {
        return mDbHelper.getDao(dataType);
    }

    public void release() {
        // sDbMgr is cleared here, so a later getInstance call creates a new instance.
        sDbMgr = null;
        // Decrements the use count taken in the constructor.
        OpenHelperManager.releaseHelper();
    }

    public static class LocalDBHelper extends OrmLiteSqliteOpenHelper {

        public LocalDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            // A failure is only printed, so the app goes on without the missing table.
            try {
                TableUtils.createTable(connectionSource, FileItem.class);
                TableUtils.createTable(connectionSource, ColorItem.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            try {

                // The blocks are separate ifs, not else-if, so steps add up: upgrading from 6 runs
                // the 6, 7 and 8 blocks (width, height, bgColor, isLocked), and from 5 all four.
                if (oldVersion <= 5) {
                    // 임시 데이터 구분 필드를 추가한다.
                    Dao dao = getDao(FileItem.class);
                    String sql = "ALTER TABLE `fileitem` ADD COLUMN isTemporaryData BOOLEAN DEFAULT false;";
                    dao.executeRaw(sql);
                    sql = "ALTER TABLE `fileitem` ADD COLUMN realDataId INTEGER DEFAULT -1;";
                    dao.executeRaw(sql);
                }
                if (oldVersion <= 6) {
                    Dao dao = getDao(FileItem.class);
                    String sql = "ALTER TABLE `fileitem` ADD COLUMN width INTEGER DEFAULT -1;";
                    dao.executeRaw(sql);
                    sql = "ALTER TABLE `fileitem` ADD COLUMN height INTEGER DEFAULT -1;";
                    dao.executeRaw(sql);

                }
                if (oldVersion <= 7) {
                    Dao dao = getDao(FileItem.class);
                    String sql = "ALTER TABLE `fileitem` ADD COLUMN bgColor INTEGER DEFAULT 0xffffffff;";
                    dao.executeRaw(sql);
                }
                if (oldVersion <= 8) {
                    Dao dao = getDao(FileItem.class);
                    String sql = "ALTER TABLE `fileitem` ADD COLUMN isLocked BOOLEAN DEFAULT false;";
                    dao.executeRaw(sql);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
