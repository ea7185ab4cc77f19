/*
 * Stores MineLocalSticker and MineLocalPack rows in the mine_local_sticker and mine_local_pack
 * tables of the given RoomDatabase. The constructor builds two insertion adapters and four shared
 * delete statements once. Each write method checks that no suspending transaction is open, wraps
 * its statement in a transaction, and returns the row id or the deleted-row count. Each read runs
 * a SELECT through DBUtil.query, maps every row by column name into a new list, and in finally
 * closes the cursor and releases the pooled query. Constructor arguments follow the same column
 * order as the inserts: nine columns for stickers and five for packs.
 */
package app.mine.loader;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MineLocalPack;
import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineLocalSticker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores and reads stickers and packs, each write running in its own beginTransaction()/setTransactionSuccessful()/endTransaction() transaction.
 */
public final class MineLocalDaoImpl implements MineLocalDao {
    /**
     * One shared statement per delete query; each call acquires it, runs it and releases it.
     */
    private final SharedSQLiteStatement deleteAllPacksStatement;
    private final SharedSQLiteStatement deleteAllStickersStatement;
    private final SharedSQLiteStatement deletePackByIdStatement;
    private final SharedSQLiteStatement deleteStickerByIdStatement;
    /**
     * Every adapter, statement and transaction call goes through this database.
     */
    private final RoomDatabase __db;
    /**
     * Each adapter turns an entity into a bound INSERT; stickers and packs need separate adapters
     * because their tables and column counts differ.
     */
    private final EntityInsertionAdapter packInsertAdapter;
    private final EntityInsertionAdapter stickerInsertAdapter;

    /**
     * Builds every adapter and statement up front; Room asks createQuery for the SQL text when it
     * prepares a statement.
     */
    public MineLocalDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.stickerInsertAdapter = new EntityInsertionAdapter(__db) {
            @Override
            protected void bind(SupportSQLiteStatement statement, Object obj) {
                // Generic entry point: it casts to MineLocalSticker and forwards to the typed
                // overload, so any other object type throws ClassCastException.
                bind(statement, (MineLocalSticker) obj);
            }

            @Override
            protected String createQuery() {
                // OR ABORT: a constraint violation fails this statement and throws, so
                // insertSticker skips setTransactionSuccessful() and still runs endTransaction().
                return "INSERT OR ABORT INTO `mine_local_sticker` (`id`,`name`,`anim`,`classification`,`templateId`,`bgId`,`styleTid`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            // Indexes 1–9 must follow the column list above. Only 4–7 may be null and get bindNull, so a
            // null id or name is passed to bindString as is.
            protected void bind(SupportSQLiteStatement statement, MineLocalSticker mineLocalSticker) {
                statement.bindString(1, mineLocalSticker.getId());
                statement.bindString(2, mineLocalSticker.getName());
                // anim is bound through bindLong and read back with getInt, so only values that fit an
                // int survive a round trip.
                statement.bindLong(3, mineLocalSticker.getAnim());
                if (mineLocalSticker.getClassification() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, mineLocalSticker.getClassification());
                }
                if (mineLocalSticker.getTemplateId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, mineLocalSticker.getTemplateId());
                }
                if (mineLocalSticker.getBgId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, mineLocalSticker.getBgId());
                }
                if (mineLocalSticker.getStyleTid() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, mineLocalSticker.getStyleTid());
                }
                // Both times are bound as 64-bit integers and read back with getLong, so their
                // full long range is kept.
                statement.bindLong(8, mineLocalSticker.getCreateTime());
                statement.bindLong(9, mineLocalSticker.getUpdateTime());
            }
        };
        // Pack adapter: the same OR ABORT insert as for stickers, over five columns with no
        // nullable ones, so every field is bound directly.
        this.packInsertAdapter = new EntityInsertionAdapter(__db) {
            @Override
            protected void bind(SupportSQLiteStatement statement, Object obj) {
                bind(statement, (MineLocalPack) obj);
            }

            @Override
            protected String createQuery() {
                return "INSERT OR ABORT INTO `mine_local_pack` (`id`,`name`,`anim`,`createTime`,`updateTime`) VALUES (?,?,?,?,?)";
            }

            protected void bind(SupportSQLiteStatement statement, MineLocalPack mineLocalPack) {
                // Indexes 1 to 5 must match the column list in createQuery above.
                statement.bindString(1, mineLocalPack.getId());
                statement.bindString(2, mineLocalPack.getName());
                // As with stickers, anim is bound as a long but read back by getAllPacks with
                // getInt.
                statement.bindLong(3, mineLocalPack.getAnim());
                statement.bindLong(4, mineLocalPack.getCreateTime());
                statement.bindLong(5, mineLocalPack.getUpdateTime());
            }
        };
        // Bound with one id per call; the shared statement is handed back through release() after use.
        this.deleteStickerByIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM mine_local_sticker where id = ?";
            }
        };
        // Has no placeholders, so it runs as acquired without binding, and each run clears the
        // whole sticker table.
        this.deleteAllStickersStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM mine_local_sticker";
            }
        };
        // The pack counterpart of the sticker id delete, aimed at mine_local_pack.
        this.deletePackByIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM mine_local_pack where id = ?";
            }
        };
        this.deleteAllPacksStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM mine_local_pack";
            }
        };
    }

    @Override
    public List<MineLocalSticker> getAllStickers() {
        String sql = "SELECT * FROM mine_local_sticker";
        // Whole-table read with no arguments, so the query is acquired with 0 bind slots.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        // Room's guard against running this blocking read inside a suspending transaction; it runs
        // before any cursor is opened.
        this.__db.assertNotSuspendingTransaction();
        // false asks for no copied cursor and null passes no cancellation signal, so rows are read
        // from the live cursor.
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Indexes are looked up by name once, before the loop; a missing column throws
            // IllegalArgumentException instead of returning -1.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int animIndex = CursorUtil.getColumnIndexOrThrow(cursor, "anim");
            int classificationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "classification");
            int templateIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "templateId");
            int bgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bgId");
            int styleTidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "styleTid");
            int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
            // Sized to the row count up front; an empty table gives an empty list, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // Columns 4–7 are null-checked, mirroring the bindNull calls in bind. Arguments are
                // passed in the same order as the insert columns.
                arrayList.add(new MineLocalSticker(cursor.getString(idIndex), cursor.getString(nameIndex), cursor.getInt(animIndex), cursor.isNull(classificationIndex) ? null : cursor.getString(classificationIndex), cursor.isNull(templateIdIndex) ? null : cursor.getString(templateIdIndex), cursor.isNull(bgIdIndex) ? null : cursor.getString(bgIdIndex), cursor.isNull(styleTidIndex) ? null : cursor.getString(styleTidIndex), cursor.getLong(createTimeIndex), cursor.getLong(updateTimeIndex)));
            }
            return arrayList;
        } finally {
            // The cursor is closed and the pooled query released on every exit, including when a
            // column lookup throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public long insertSticker(MineLocalSticker mineLocalSticker) {
        // Order: beginTransaction(), then the insert, then setTransactionSuccessful() only if it returned, and endTransaction() in finally on every
        // path.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Row id from insertAndReturnId(). A failure throws before setTransactionSuccessful().
            long rowId = this.stickerInsertAdapter.insertAndReturnId(mineLocalSticker);
            this.__db.setTransactionSuccessful();
            // The row id reaches the caller only after the transaction is marked successful, and
            // endTransaction in finally still runs before the return completes.
            return rowId;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public long insertPack(MineLocalPack mineLocalPack) {
        // Follows the same order as insertSticker. An OR ABORT constraint failure on the pack
        // table propagates, and the transaction ends without being marked successful.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long rowId = this.packInsertAdapter.insertAndReturnId(mineLocalPack);
            this.__db.setTransactionSuccessful();
            return rowId;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteStickerById(String id) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is taken before the transaction and given back by release() in the outer
        // finally, even if endTransaction() throws.
        SupportSQLiteStatement statement = this.deleteStickerByIdStatement.acquire();
        statement.bindString(1, id);
        try {
            this.__db.beginTransaction();
            try {
                // Gives the number of rows removed: 1 or more when stickers with this id existed,
                // 0 when none did.
                int rows = statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
                return rows;
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.deleteStickerByIdStatement.release(statement);
        }
    }

    @Override
    public int deleteAllPacks() {
        this.__db.assertNotSuspendingTransaction();
        // There is nothing to bind, so the statement runs as acquired; the result counts every
        // removed pack row, and is 0 on an empty table.
        SupportSQLiteStatement statement = this.deleteAllPacksStatement.acquire();
        try {
            this.__db.beginTransaction();
            try {
                int rows = statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
                return rows;
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.deleteAllPacksStatement.release(statement);
        }
    }

    @Override
    public List<MineLocalSticker> getStickersById(String id) {
        String sql = "SELECT * FROM mine_local_sticker where id = ?";
        // One bind slot, filled with the id; the result lists every row with that id and is empty
        // when none match.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        query.bindString(1, id);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int animIndex = CursorUtil.getColumnIndexOrThrow(cursor, "anim");
            int classificationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "classification");
            int templateIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "templateId");
            int bgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bgId");
            int styleTidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "styleTid");
            int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // Uses the same mapping as getAllStickers, so a column change must be made in both
                // loops and in the sticker bind.
                arrayList.add(new MineLocalSticker(cursor.getString(idIndex), cursor.getString(nameIndex), cursor.getInt(animIndex), cursor.isNull(classificationIndex) ? null : cursor.getString(classificationIndex), cursor.isNull(templateIdIndex) ? null : cursor.getString(templateIdIndex), cursor.isNull(bgIdIndex) ? null : cursor.getString(bgIdIndex), cursor.isNull(styleTidIndex) ? null : cursor.getString(styleTidIndex), cursor.getLong(createTimeIndex), cursor.getLong(updateTimeIndex)));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public int deletePackById(String id) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deletePackByIdStatement.acquire();
        // The pack counterpart of deleteStickerById, with the same nesting of bind, transaction
        // and release.
        statement.bindString(1, id);
        try {
            this.__db.beginTransaction();
            try {
                int rows = statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
                return rows;
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.deletePackByIdStatement.release(statement);
        }
    }

    @Override
    public int deleteAllStickers() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteAllStickersStatement.acquire();
        try {
            this.__db.beginTransaction();
            try {
                // Clears every sticker row and leaves packs untouched, since deleteAllPacks uses
                // its own statement.
                int rows = statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
                return rows;
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.deleteAllStickersStatement.release(statement);
        }
    }

    @Override
    public List<MineLocalPack> getAllPacks() {
        String sql = "SELECT * FROM mine_local_pack";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Only five columns; pack rows have no nullable columns, so the loop makes no isNull
            // checks.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int animIndex = CursorUtil.getColumnIndexOrThrow(cursor, "anim");
            int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createTime");
            int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // Arguments follow the pack insert order: id, name, anim, createTime, updateTime.
                arrayList.add(new MineLocalPack(cursor.getString(idIndex), cursor.getString(nameIndex), cursor.getInt(animIndex), cursor.getLong(createTimeIndex), cursor.getLong(updateTimeIndex)));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns an empty list because every column here is bound as a plain string or integer.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
