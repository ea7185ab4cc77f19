package app.mine.loader;

import M2.i_2;
import M2.q_2;
import M2.t_2;
import M2.w_2;

import Q2.k_2;

import android.database.Cursor;

import com.bratelio.sticker.moudle.main.mine.v3.data.pack.MineLocalPack;
import com.bratelio.sticker.moudle.main.mine.v3.data.sticker.MineLocalSticker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores and reads stickers and packs, each write running in its own e()/z()/i() transaction.
 */
public final class MineLocalDaoImpl implements MineLocalDao {
    private final w_2 deleteAllPacksStatement;
    private final w_2 deleteAllStickersStatement;
    private final w_2 deletePackByIdStatement;
    private final w_2 deleteStickerByIdStatement;
    private final q_2 __db;
    private final i_2 packInsertAdapter;
    private final i_2 stickerInsertAdapter;

    /**
     * Insert adapters and delete statements are built once here and reused by every call.
     */
    public MineLocalDaoImpl(q_2 __db) {
        this.__db = __db;
        // Binds the nine placeholders of the sticker insert, in column order.
        this.stickerInsertAdapter = new i_2(__db) {
            @Override
            protected void i(k_2 statement, Object obj) {
                bind(statement, (MineLocalSticker) obj);
            }

            @Override
            protected String e() {
                // OR ABORT: a constraint violation fails this statement and throws, so
                // insertSticker skips z() and still runs i().
                return "INSERT OR ABORT INTO `mine_local_sticker` (`id`,`name`,`anim`,`classification`,`templateId`,`bgId`,`styleTid`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            // Indexes 1–9 must follow the column list above. Only 4–7 may be null and get B0, so a
            // null id or name is passed to c0 as is.
            protected void bind(k_2 statement, MineLocalSticker mineLocalSticker) {
                statement.c0(1, mineLocalSticker.getId());
                statement.c0(2, mineLocalSticker.getName());
                // anim is bound through k0 and read back with getInt, so only values that fit an
                // int survive a round trip.
                statement.k0(3, mineLocalSticker.getAnim());
                if (mineLocalSticker.getClassification() == null) {
                    statement.B0(4);
                } else {
                    statement.c0(4, mineLocalSticker.getClassification());
                }
                if (mineLocalSticker.getTemplateId() == null) {
                    statement.B0(5);
                } else {
                    statement.c0(5, mineLocalSticker.getTemplateId());
                }
                if (mineLocalSticker.getBgId() == null) {
                    statement.B0(6);
                } else {
                    statement.c0(6, mineLocalSticker.getBgId());
                }
                if (mineLocalSticker.getStyleTid() == null) {
                    statement.B0(7);
                } else {
                    statement.c0(7, mineLocalSticker.getStyleTid());
                }
                statement.k0(8, mineLocalSticker.getCreateTime());
                statement.k0(9, mineLocalSticker.getUpdateTime());
            }
        };
        // Same pattern as the sticker adapter, with five columns and none of them null-checked.
        this.packInsertAdapter = new i_2(__db) {
            @Override
            protected void i(k_2 statement, Object obj) {
                bind(statement, (MineLocalPack) obj);
            }

            @Override
            protected String e() {
                // Placeholder count and bind indexes 1–5 must match this column list.
                return "INSERT OR ABORT INTO `mine_local_pack` (`id`,`name`,`anim`,`createTime`,`updateTime`) VALUES (?,?,?,?,?)";
            }

            protected void bind(k_2 statement, MineLocalPack mineLocalPack) {
                statement.c0(1, mineLocalPack.getId());
                statement.c0(2, mineLocalPack.getName());
                statement.k0(3, mineLocalPack.getAnim());
                statement.k0(4, mineLocalPack.getCreateTime());
                statement.k0(5, mineLocalPack.getUpdateTime());
            }
        };
        // Bound with one id per call; the shared statement is handed back through h() after use.
        this.deleteStickerByIdStatement = new w_2(__db) {
            @Override
            public String e() {
                return "DELETE FROM mine_local_sticker where id = ?";
            }
        };
        // No WHERE clause, so every sticker row is removed.
        this.deleteAllStickersStatement = new w_2(__db) {
            @Override
            public String e() {
                return "DELETE FROM mine_local_sticker";
            }
        };
        this.deletePackByIdStatement = new w_2(__db) {
            @Override
            public String e() {
                return "DELETE FROM mine_local_pack where id = ?";
            }
        };
        this.deleteAllPacksStatement = new w_2(__db) {
            @Override
            public String e() {
                return "DELETE FROM mine_local_pack";
            }
        };
    }

    @Override
    public List<MineLocalSticker> getAllStickers() {
        String sql = "SELECT * FROM mine_local_sticker";
        // The second argument, 0, matches the number of placeholders in sql.
        final t_2 query = t_2.f(sql, 0);
        this.__db.d();
        Cursor cursor = O2.b_2.b(this.__db, query, false, null);
        try {
            // Indexes are looked up by column name, so the column order of SELECT * does not
            // matter.
            int idIndex = O2.a_2.e(cursor, "id");
            int nameIndex = O2.a_2.e(cursor, "name");
            int animIndex = O2.a_2.e(cursor, "anim");
            int classificationIndex = O2.a_2.e(cursor, "classification");
            int templateIdIndex = O2.a_2.e(cursor, "templateId");
            int bgIdIndex = O2.a_2.e(cursor, "bgId");
            int styleTidIndex = O2.a_2.e(cursor, "styleTid");
            int createTimeIndex = O2.a_2.e(cursor, "createTime");
            int updateTimeIndex = O2.a_2.e(cursor, "updateTime");
            // Sized from getCount to avoid growing the list while rows are copied.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // Columns 4–7 are null-checked, mirroring the B0 calls in bind. Arguments are
                // passed in the same order as the insert columns.
                arrayList.add(new MineLocalSticker(cursor.getString(idIndex), cursor.getString(nameIndex), cursor.getInt(animIndex), cursor.isNull(classificationIndex) ? null : cursor.getString(classificationIndex), cursor.isNull(templateIdIndex) ? null : cursor.getString(templateIdIndex), cursor.isNull(bgIdIndex) ? null : cursor.getString(bgIdIndex), cursor.isNull(styleTidIndex) ? null : cursor.getString(styleTidIndex), cursor.getLong(createTimeIndex), cursor.getLong(updateTimeIndex)));
            }
            return arrayList;
        } finally {
            // Runs on success and on exception, so the cursor is closed and the query released
            // either way.
            cursor.close();
            query.release();
        }
    }

    @Override
    public long insertSticker(MineLocalSticker mineLocalSticker) {
        // Order: e(), then the insert, then z() only if it returned, and i() in finally on every
        // path.
        this.__db.d();
        this.__db.e();
        try {
            // Row id from k(). A failure throws before z().
            long rowId = this.stickerInsertAdapter.k(mineLocalSticker);
            this.__db.z();
            return rowId;
        } finally {
            this.__db.i();
        }
    }

    @Override
    public long insertPack(MineLocalPack mineLocalPack) {
        this.__db.d();
        this.__db.e();
        try {
            long rowId = this.packInsertAdapter.k(mineLocalPack);
            this.__db.z();
            return rowId;
        } finally {
            this.__db.i();
        }
    }

    @Override
    public int deleteStickerById(String id) {
        this.__db.d();
        // The statement is taken before the transaction and given back by h() in the outer
        // finally, even if i() throws.
        k_2 statement = this.deleteStickerByIdStatement.b();
        statement.c0(1, id);
        try {
            this.__db.e();
            try {
                // Number of deleted rows; 0 when no row has this id.
                int rows = statement.F();
                this.__db.z();
                return rows;
            } finally {
                this.__db.i();
            }
        } finally {
            this.deleteStickerByIdStatement.h(statement);
        }
    }

    @Override
    public int deleteAllPacks() {
        this.__db.d();
        // No parameters to bind; every row goes, and the count of removed rows is returned.
        k_2 statement = this.deleteAllPacksStatement.b();
        try {
            this.__db.e();
            try {
                int rows = statement.F();
                this.__db.z();
                return rows;
            } finally {
                this.__db.i();
            }
        } finally {
            this.deleteAllPacksStatement.h(statement);
        }
    }

    @Override
    public List<MineLocalSticker> getStickersById(String id) {
        String sql = "SELECT * FROM mine_local_sticker where id = ?";
        // 1 matches the single placeholder, which is bound to id just below.
        final t_2 query = t_2.f(sql, 1);
        query.c0(1, id);
        this.__db.d();
        Cursor cursor = O2.b_2.b(this.__db, query, false, null);
        try {
            int idIndex = O2.a_2.e(cursor, "id");
            int nameIndex = O2.a_2.e(cursor, "name");
            int animIndex = O2.a_2.e(cursor, "anim");
            int classificationIndex = O2.a_2.e(cursor, "classification");
            int templateIdIndex = O2.a_2.e(cursor, "templateId");
            int bgIdIndex = O2.a_2.e(cursor, "bgId");
            int styleTidIndex = O2.a_2.e(cursor, "styleTid");
            int createTimeIndex = O2.a_2.e(cursor, "createTime");
            int updateTimeIndex = O2.a_2.e(cursor, "updateTime");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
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
        this.__db.d();
        // Same acquire, bind, transaction and release order as deleteStickerById.
        k_2 statement = this.deletePackByIdStatement.b();
        statement.c0(1, id);
        try {
            this.__db.e();
            try {
                int rows = statement.F();
                this.__db.z();
                return rows;
            } finally {
                this.__db.i();
            }
        } finally {
            this.deletePackByIdStatement.h(statement);
        }
    }

    @Override
    public int deleteAllStickers() {
        this.__db.d();
        // Same flow as deleteAllPacks, on the sticker table.
        k_2 statement = this.deleteAllStickersStatement.b();
        try {
            this.__db.e();
            try {
                int rows = statement.F();
                this.__db.z();
                return rows;
            } finally {
                this.__db.i();
            }
        } finally {
            this.deleteAllStickersStatement.h(statement);
        }
    }

    @Override
    public List<MineLocalPack> getAllPacks() {
        String sql = "SELECT * FROM mine_local_pack";
        final t_2 query = t_2.f(sql, 0);
        this.__db.d();
        Cursor cursor = O2.b_2.b(this.__db, query, false, null);
        try {
            int idIndex = O2.a_2.e(cursor, "id");
            int nameIndex = O2.a_2.e(cursor, "name");
            int animIndex = O2.a_2.e(cursor, "anim");
            int createTimeIndex = O2.a_2.e(cursor, "createTime");
            int updateTimeIndex = O2.a_2.e(cursor, "updateTime");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new MineLocalPack(cursor.getString(idIndex), cursor.getString(nameIndex), cursor.getInt(animIndex), cursor.getLong(createTimeIndex), cursor.getLong(updateTimeIndex)));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Empty: every column binds as a plain string, int or long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
