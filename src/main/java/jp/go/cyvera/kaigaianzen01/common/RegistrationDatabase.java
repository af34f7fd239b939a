/*
 * Stores travel registrations and information update times in two SQLite databases, Regist and
 * Update, each opened through its own helper class. Each public method creates a helper, opens a
 * writable database, runs one statement or loop and closes both in finally, so no connection is
 * held between calls. Errors raised while a statement runs are logged rather than thrown, though
 * isLastUpdateEmpty logs only SQLiteException. Update_table holds the times just received and
 * LastUpdate_table holds the times already seen. The two get methods compare these tables, and
 * insertLastUpdates, updateLastUpdates and clearUpdates move the baseline forward.
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 旅レジ情報やインフォメーション更新情報を保存する。
 *
 */
public class RegistrationDatabase {
    /**
     * データベースのコントローラー
     *
     */
    class RegistDbHelper extends SQLiteOpenHelper {
        /**
         * コンストラクタ
         *
         * @param context Application Context
         */
        public RegistDbHelper(Context context) {
            // Creates a database file named Regist at version 1. onCreate runs only when the file
            // does not exist yet, and onUpgrade does nothing.
            super(context, "Regist", null, 1);
        }

        /**
         * データベース作成
         *
         * @param db 登録リストデータベース
         */
        public void onCreate(SQLiteDatabase db) {
            // The table has no primary key or unique constraint, so the same itemId can be stored
            // more than once; isRegistered lets a caller check first.
            String query = "create table Regist_table( "
                    + "itemId text not null , "
                    + "itemName text not null "
                    + ");";

            db.execSQL(query);
        }

        /**
         * バージョンアップ時
         *
         * (処理なし)
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

    /**
     * インフォメーション更新時間用データベースのコントローラー
     *
     */
    class UpdateDbHelper extends SQLiteOpenHelper {
        /**
         * コンストラクタ
         *
         * @param context Application Context
         */
        public UpdateDbHelper(Context context) {
            super(context, "Update", null, 1);
        }

        /**
         * データベース作成
         *
         * @param db 更新時間データベース
         */
        public void onCreate(SQLiteDatabase db) {
            // Update_table and LastUpdate_table have the same two columns. filename is what
            // updateLastUpdates matches on, and updatetime may be null.
            String update_table = "create table Update_table( "
                    + "filename text not null, "
                    + "updatetime text"
                    + ");";

            db.execSQL(update_table);

            String lastupdate_table = "create table LastUpdate_table( "
                    + "filename text not null, "
                    + "updatetime text"
                    + ");";

            db.execSQL(lastupdate_table);
        }

        /**
         * バージョンアップ時
         *
         * (処理なし)
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

    /**
     * Set by isRegistLimitReached and getRegistList before they use it; null until one of them
     * runs.
     */
    AppConfig config;

    /**
     * 旅レジ情報をデータベースに登録する。
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @param key 値保存キー
     * @param itemName 旅レジ情報
     */
    public void insertRegist(Context ctx, String key, String itemName) {
        RegistDbHelper helper = new RegistDbHelper(ctx);
        // getWritableDatabase creates the database and runs onCreate on first use. It is called
        // outside the try, so a failure to open reaches the caller.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            values.put("itemId", key);
            values.put("itemName",itemName);

            // The second argument is the null-column hack, used only when values is empty; here
            // values always has two columns.
            db.insert("Regist_table", key, values);
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * 新着他・最終更新他情報をデータベースに登録する。
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @param values インフォメーション更新時間
     */
    public void insertUpdates(Context ctx, Map<String, String> values) {
        UpdateDbHelper helper = new UpdateDbHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();
        // One ContentValues is reused. Each pass overwrites both columns before insert, so each
        // map entry becomes one row.
        ContentValues cv = new ContentValues();

        try {
            // Rows are added, not replaced, so two calls with the same filename leave two rows.
            for (Map.Entry<String, String> keyValues1 : values.entrySet()) {
                cv.put("filename", keyValues1.getKey());
                cv.put("updatetime", keyValues1.getValue());

                db.insert("Update_table", keyValues1.getKey(), cv);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * 登録上限チェック
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @return 上限に達していたら true
     */
    public boolean isRegistLimitReached(Context ctx) {
        config = new AppConfig();
        RegistDbHelper helper = new RegistDbHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            String sql = "select * from Regist_table";
            Cursor cursor = db.rawQuery(sql, null);
            // Counts all rows, duplicates included. For example, with a limit of 10 the tenth row
            // makes this return true, since 10 >= 10.
            int count = cursor.getCount();
            cursor.close();

            if (count >= config.getMaxItems()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            AppLog.logException(e);

            // If the query fails, the limit counts as reached only when the configured maximum is
            // zero or less.
            return config.getMaxItems() <= 0 ? true : false;
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * 旅レジ登録有無判定
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @param key 値保存キー
     * @return 登録済みなら true
     */
    public boolean isRegistered(Context ctx, String key) {
        RegistDbHelper helper = new RegistDbHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();
        long count = 0;
        try {
            String sql = "select itemId from Regist_table where itemId = ?";
            Cursor cursor = db.rawQuery(sql, new String[] { key });
            // Any error leaves count at 0, so a failed lookup reports the key as not registered.
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            db.close();
            helper.close();
        }

        return count != 0 ? true : false;
    }

    /**
     * 旅レジ情報リスト全件取得
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @return 国名コードリスト
     */
    public ArrayList<String> getRegistList(Context ctx) {
        config = new AppConfig();
        RegistDbHelper helper = new RegistDbHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();
        ArrayList<String> list = new ArrayList<String>();

        try {
            // Sorted by itemName, so the itemIds come back in name order, not insertion order.
            String sql = "SELECT * FROM Regist_table ORDER BY itemName";
            Cursor cursor = db.rawQuery(sql, null);
            int count = cursor.getCount();

            // On an empty table, count is 0 and the loop is skipped, so an empty list is returned.
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                // Column 0 is itemId, the first column in the create statement.
                String key = cursor.getString(0);
                list.add(key);

                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            db.close();
            helper.close();
        }

        return list;
    }

    /**
     * 国名コード削除
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @param key 国名コード
     */
    public void deleteRegist(Context ctx, String key) {
        RegistDbHelper helper = new RegistDbHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            // Deletes every row with this itemId, duplicates included.
            db.delete("Regist_table", "itemId=?", new String[] { key });
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * 新着他・最終更新他情報をデータベースに登録する。
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @param values インフォメーション更新時間
     */
    public void insertLastUpdates(Context ctx, Map<String, String> values) {
        UpdateDbHelper helper = new UpdateDbHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        try {
            for (Map.Entry<String, String> keyValues1 : values.entrySet()) {
                cv.put("filename", keyValues1.getKey());
                cv.put("updatetime", keyValues1.getValue());

                // Same loop as insertUpdates but into LastUpdate_table, which is the baseline the
                // get methods compare against.
                db.insert("LastUpdate_table", keyValues1.getKey(), cv);
            }
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * 新着他・最終更新他情報をデータベースに上書きする。
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @param values インフォメーション更新時間
     */
    public void updateLastUpdates(Context ctx, Map<String, String> values) {
        UpdateDbHelper helper = new UpdateDbHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        try {
            for (Map.Entry<String, String> keyValues1 : values.entrySet()) {
                cv.put("updatetime", keyValues1.getValue());

                // Changes only rows whose filename already exists; a filename not yet in
                // LastUpdate_table matches no row and is not added.
                db.update("LastUpdate_table", cv, "filename=?", new String[] { keyValues1.getKey() });
            }
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * 更新時間が無いかチェック
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @return 更新時間の記録がいずれのカテゴリにも無い場合は true
     */
    public boolean isLastUpdateEmpty(Context ctx) {
        Boolean result = false;
        UpdateDbHelper helper = new UpdateDbHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            // 取得
            Cursor cursor = db.rawQuery("select * from LastUpdate_table", null);
            cursor.moveToFirst();
            // True only when LastUpdate_table has no rows; a SQLiteException leaves result false.
            if (cursor.getCount() == 0) {
                result = true;
            } else {
                result = false;
            }
            cursor.close();
        } catch (SQLiteException e) {
            AppLog.logException(e);
        } finally {
            db.close();
            helper.close();
        }

        return result;
    }

    /**
     * 新着他情報取得
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @return 新着他情報
     */
    public HashMap<String, String> getNewUpdatesByTime(Context ctx) {
        HashMap<String, String> map = new HashMap<String, String>();
        UpdateDbHelper helper = new UpdateDbHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            // Selects Update_table rows whose updatetime appears nowhere in LastUpdate_table, for
            // any filename. For example, Update rows (a, T2) and (b, T1) against a LastUpdate row
            // (a, T1) return only a.
            String sql = "SELECT * FROM Update_table WHERE updatetime NOT IN ( SELECT updatetime FROM LastUpdate_table)";
            Cursor cursor = db.rawQuery(sql, null);

            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count != 0) {
                for (int i = 0; i < count; i++) {
                    String filename = cursor.getString(0);
                    String date = cursor.getString(1);

                    // Rows that share a filename collapse into one map entry, and the last row
                    // read wins.
                    map.put(filename, date);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            db.close();
            helper.close();
        }

        return map;
    }

    /**
     * 最終更新他情報取得
     *
     * @param ctx 処理呼び出し元のコンテキスト
     * @return 最終更新他情報
     */
    public HashMap<String, String> getNewUpdatesByFilename(Context ctx) {
        HashMap<String, String> map = new HashMap<String, String>();
        UpdateDbHelper helper = new UpdateDbHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            // Selects Update_table rows whose filename has no row at all in LastUpdate_table,
            // whatever the time. For example, Update rows (a, T2) and (c, T1) against a LastUpdate
            // row (a, T1) return only c.
            String sql = "SELECT * FROM Update_table WHERE filename NOT IN ( SELECT filename FROM LastUpdate_table)";
            Cursor cursor = db.rawQuery(sql, null);

            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count != 0) {
                for (int i = 0; i < count; i++) {
                    String filename = cursor.getString(0);
                    String date = cursor.getString(1);

                    map.put(filename, date);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            db.close();
            helper.close();
        }

        return map;
    }

    /**
     * 新着他情報をデータベースから削除
     *
     * @param ctx 処理呼び出し元のコンテキスト
     */
    public void clearUpdates(Context ctx) {
        UpdateDbHelper helper = new UpdateDbHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Only Update_table is emptied; LastUpdate_table keeps the baseline for the next
        // comparison.
        try {
            // Update_table テーブルのデータを全消去
            db.execSQL("delete from Update_table");
        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            db.close();
            helper.close();
        }
    }
}
