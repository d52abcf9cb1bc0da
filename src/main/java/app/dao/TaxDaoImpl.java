/*
 * Stores and reads tax definitions in the Taxes table through a Room database. Inserts and updates
 * go through adapters built in the constructor, each run inside a transaction that rolls back when
 * the adapter throws. Both reads map each cursor row to a ClassTax and set its id afterwards,
 * since the constructor takes no id. The inclusive flag is kept as an integer and read back as
 * true for any nonzero value.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garrorex.invoicemaker.classes.ClassTax;

import java.util.ArrayList;
import java.util.List;

public final class TaxDaoImpl implements TaxDao {
    /**
     * The database both adapters are bound to and on which every transaction here runs.
     */
    public final RoomDatabase __db;

    /**
     * Insert adapter whose bind indexes follow the column list in its createQuery, with id last at
     * index 6, where nullif applies.
     */
    public final EntityInsertionAdapter<ClassTax> __insertionAdapterOfClassTax;

    /**
     * Update adapter that rewrites every column of the row selected by id.
     */
    public final EntityDeletionOrUpdateAdapter<ClassTax> __updateAdapterOfClassTax;

    public TaxDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfClassTax = new EntityInsertionAdapter<ClassTax>(__db) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final ClassTax entity) {
                // A null title is written as SQL NULL.
                if (entity.getTitle() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getTitle());
                }
                // date is bound as a number without a null branch, and both reads load it into a
                // primitive long.
                statement.bindLong(2, entity.getDate());
                // percentage is a nullable Double, so NULL stays distinct from 0.0 when read back.
                if (entity.getPercentage() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindDouble(3, entity.getPercentage());
                }
                final int _tmp;
                // The boolean is stored as an integer, true as 1 and false as 0.
                _tmp = entity.getInclusive() ? 1 : 0;
                statement.bindLong(4, _tmp);
                statement.bindLong(5, entity.getCompanyId());
                statement.bindLong(6, entity.getId());
            }

            @Override
            public String createQuery() {
                // An id of 0 becomes NULL, which lets SQLite pick the rowid. Any other id is used
                // as given and replaces an existing row on conflict.
                return "INSERT OR REPLACE INTO `Taxes` (`title`,`date`,`percentage`,`inclusive`,`companyId`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
            }
        };
        // Deletion adapter is built but not kept.
        new EntityDeletionOrUpdateAdapter<ClassTax>(__db) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final ClassTax entity) {
                statement.bindLong(1, entity.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `Taxes` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfClassTax = new EntityDeletionOrUpdateAdapter<ClassTax>(__db) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final ClassTax entity) {
                if (entity.getTitle() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getTitle());
                }
                statement.bindLong(2, entity.getDate());
                if (entity.getPercentage() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindDouble(3, entity.getPercentage());
                }
                final int _tmp;
                _tmp = entity.getInclusive() ? 1 : 0;
                statement.bindLong(4, _tmp);
                statement.bindLong(5, entity.getCompanyId());
                // Index 6 rewrites id with the same value and index 7 selects the row in WHERE, so
                // the key never changes.
                statement.bindLong(6, entity.getId());
                statement.bindLong(7, entity.getId());
            }

            @Override
            public String createQuery() {
                // Matching no row writes nothing and raises no error; OR ABORT makes a constraint
                // failure undo this statement.
                return "UPDATE OR ABORT `Taxes` SET `title` = ?,`date` = ?,`percentage` = ?,`inclusive` = ?,`companyId` = ?,`id` = ? WHERE `id` = ?";
            }
        };
    }

    @Override
    public void update(final ClassTax model) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If handle throws, setTransactionSuccessful is skipped and endTransaction rolls back;
            // the affected row count is discarded.
            __updateAdapterOfClassTax.handle(model);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ClassTax> getAll() {
        // Returns taxes of every company, with no filter.
        final String _sql = "select * from Taxes  ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage");
            final int _cursorIndexOfInclusive = CursorUtil.getColumnIndexOrThrow(_cursor, "inclusive");
            final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // Sized to the row count; no rows yields an empty list.
            final List<ClassTax> _result = new ArrayList<ClassTax>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ClassTax _item;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final Double _tmpPercentage;
                // The isNull check keeps a missing percentage as null instead of a number.
                if (_cursor.isNull(_cursorIndexOfPercentage)) {
                    _tmpPercentage = null;
                } else {
                    _tmpPercentage = _cursor.getDouble(_cursorIndexOfPercentage);
                }
                final boolean _tmpInclusive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInclusive);
                // Any nonzero value reads as true: 1 gives true, 0 gives false, and 2 would also
                // give true.
                _tmpInclusive = _tmp != 0;
                final int _tmpCompanyId;
                _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
                // id is not a constructor argument, so it is set right after construction.
                _item = new ClassTax(_tmpTitle,_tmpDate,_tmpPercentage,_tmpInclusive,_tmpCompanyId);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and returns the pooled query whether mapping succeeded or threw.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insert(final ClassTax model) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId yields the rowid of the written row; a tax passed with id 0 gets a
            // fresh one.
            final long _result = __insertionAdapterOfClassTax.insertAndReturnId(model);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ClassTax> getTaxesByCompanyId(final int id) {
        // Filters only on companyId; unlike the item reads there is no status condition.
        final String _sql = "select * from Taxes where companyId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage");
            final int _cursorIndexOfInclusive = CursorUtil.getColumnIndexOrThrow(_cursor, "inclusive");
            final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            // Column positions are resolved by name once, so a missing column throws before any
            // row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<ClassTax> _result = new ArrayList<ClassTax>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ClassTax _item;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final Double _tmpPercentage;
                if (_cursor.isNull(_cursorIndexOfPercentage)) {
                    _tmpPercentage = null;
                } else {
                    _tmpPercentage = _cursor.getDouble(_cursorIndexOfPercentage);
                }
                final boolean _tmpInclusive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInclusive);
                _tmpInclusive = _tmp != 0;
                final int _tmpCompanyId;
                _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
                _item = new ClassTax(_tmpTitle,_tmpDate,_tmpPercentage,_tmpInclusive,_tmpCompanyId);
                // Read last and applied with setId, as in getAll.
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
