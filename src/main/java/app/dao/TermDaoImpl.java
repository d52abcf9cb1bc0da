/*
 * Stores and reads ClassTerm rows in the Terms table through a Room database. The constructor
 * builds an insert adapter and an update adapter, and insert and update each run one of them
 * inside a transaction that rolls back when the adapter throws. The three reads share one mapping:
 * column positions are looked up by name, each row becomes a ClassTerm whose id is set after
 * construction, and the cursor and pooled query are released in finally. getTermById yields a
 * single object or null, while the other two reads yield a list that may be empty.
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

import com.garrorex.invoicemaker.classes.ClassTerm;

import java.util.ArrayList;
import java.util.List;

public final class TermDaoImpl implements TermDao {
    /**
     * The database both adapters are bound to and on which every read and transaction here runs.
     */
    public final RoomDatabase __db;

    /**
     * Insert adapter; its five bind indexes follow the column list in createQuery, with id last at
     * index 5.
     */
    public final EntityInsertionAdapter<ClassTerm> __insertionAdapterOfClassTerm;

    /**
     * Update adapter that rewrites every column of the row selected by id.
     */
    public final EntityDeletionOrUpdateAdapter<ClassTerm> __updateAdapterOfClassTerm;

    public TermDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfClassTerm = new EntityInsertionAdapter<ClassTerm>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL so SQLite generates the key. A nonzero
                // duplicate id replaces the row.
                return "INSERT OR REPLACE INTO `Terms` (`date`,`title`,`description`,`companyId`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final ClassTerm entity) {
                // date is a nullable Long; the NULL branch avoids unboxing null.
                if (entity.getDate() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getDate());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getTitle());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getDescription());
                }
                // companyId is written unconditionally and is the column getTermsByCompany filters
                // on.
                statement.bindLong(4, entity.getCompanyId());
                // Passed through nullif in the query, so a term with id 0 gets a generated key and
                // a nonzero id overwrites that row.
                statement.bindLong(5, entity.getId());
            }
        };
        // Deletion adapter is built but not kept.
        new EntityDeletionOrUpdateAdapter<ClassTerm>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Terms` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final ClassTerm entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        this.__updateAdapterOfClassTerm = new EntityDeletionOrUpdateAdapter<ClassTerm>(__db) {
            @Override
            public String createQuery() {
                // WHERE id = ? takes index 6, while index 5 rewrites id with the same value; a
                // missing id updates nothing without error.
                return "UPDATE OR ABORT `Terms` SET `date` = ?,`title` = ?,`description` = ?,`companyId` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final ClassTerm entity) {
                if (entity.getDate() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getDate());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getTitle());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getDescription());
                }
                statement.bindLong(4, entity.getCompanyId());
                statement.bindLong(5, entity.getId());
                // Both id bindings come from getId, so the key cannot be changed through update.
                statement.bindLong(6, entity.getId());
            }
        };
    }

    @Override
    public ClassTerm getTermById(final int id) {
        // Placeholder 1 is the requested id.
        final String _sql = "select * from Terms where id = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final ClassTerm _result;
            // moveToFirst reads only the first matching row; when nothing matches the method
            // returns null, which callers must handle.
            if (_cursor.moveToFirst()) {
                final Long _tmpDate;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmpDate = null;
                } else {
                    _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                }
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final int _tmpCompanyId;
                _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
                // The constructor takes no id, so the key is set right after construction.
                _result = new ClassTerm(_tmpDate,_tmpTitle,_tmpDescription,_tmpCompanyId);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on both return paths and on exception, closing the cursor before returning the
            // query to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void update(final ClassTerm model) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // An exception from handle skips setTransactionSuccessful, so endTransaction rolls
            // back; the row count is ignored.
            __updateAdapterOfClassTerm.handle(model);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insert(final ClassTerm model) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId yields the rowid of the written row, which insert returns once the
            // transaction is marked successful.
            final long _result = __insertionAdapterOfClassTerm.insertAndReturnId(model);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ClassTerm> getTermsByCompany(final int id) {
        // Filters only on companyId; Terms has no status column to test.
        final String _sql = "select * from Terms where companyId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // Sized to the row count; a company without terms yields an empty list.
            final List<ClassTerm> _result = new ArrayList<ClassTerm>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ClassTerm _item;
                final Long _tmpDate;
                // Keeps a NULL date as null rather than a number.
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmpDate = null;
                } else {
                    _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                }
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final int _tmpCompanyId;
                _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
                _item = new ClassTerm(_tmpDate,_tmpTitle,_tmpDescription,_tmpCompanyId);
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

    @Override
    public List<ClassTerm> getAll() {
        // Returns terms of every company.
        final String _sql = "select * from Terms";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // Presized like the other reads; an empty table gives an empty list.
            final List<ClassTerm> _result = new ArrayList<ClassTerm>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ClassTerm _item;
                final Long _tmpDate;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmpDate = null;
                } else {
                    _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                }
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final int _tmpCompanyId;
                _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
                _item = new ClassTerm(_tmpDate,_tmpTitle,_tmpDescription,_tmpCompanyId);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                // id is applied after construction, as in the other two reads.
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
