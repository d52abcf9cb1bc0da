/*
 * Implements BankDetailDao on Room. Two adapters, built once in the constructor, bind a
 * ClassBankDetail's fields to statement parameters. Insert and update run those adapters inside a
 * transaction. A write is committed only when setTransactionSuccessful is reached; if the adapter
 * throws, endTransaction in finally ends the transaction without it, and nothing is kept. The
 * three queries each borrow a pooled RoomSQLiteQuery and share readRows to turn cursor rows back
 * into objects.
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

import com.garrorex.invoicemaker.classes.ClassBankDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps ClassBankDetail rows of the BankDetail table (snake_case columns, created by MIGRATION_5_6
 * and by RoomDB_Impl). bankInfoId is the server's key and not a column; reads leave it at 0.
 * Writes use their own transactions, and queries close their cursor and statement in finally.
 */
public final class BankDetailDaoImpl implements BankDetailDao {
    /**
     * The database that every adapter and query here runs against.
     */
    public final RoomDatabase __db;

    /**
     * Built once and reused for every insert; its SQL is the INSERT OR REPLACE in createQuery
     * below.
     */
    public final EntityInsertionAdapter<ClassBankDetail> __insertionAdapterOfClassBankDetail;

    /**
     * Built once and reused for every update; rows are matched by id only.
     */
    public final EntityDeletionOrUpdateAdapter<ClassBankDetail> __updateAdapterOfClassBankDetail;

    public BankDetailDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfClassBankDetail = new EntityInsertionAdapter<ClassBankDetail>(__db) {
            @Override
            public String createQuery() {
                // BankDetailDao.insert is declared with OnConflictStrategy.REPLACE. nullif turns
                // an id of 0 into NULL so SQLite generates the key.
                return "INSERT OR REPLACE INTO `BankDetail` (`id`,`company_id`,`bank_name`,`account_title`,`account_number`,`swift_code`,`bank_status`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final ClassBankDetail entity) {
                // Parameters follow the column order of createQuery. An id of 0 becomes NULL
                // there, so a new row gets a generated key.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getCompanyId());
                // bindString refuses null, so bank name, account title, account number and swift
                // code must all be set before an insert or update.
                statement.bindString(3, entity.getBankName());
                statement.bindString(4, entity.getAccountTitle());
                statement.bindString(5, entity.getAccountNumber());
                statement.bindString(6, entity.getSwiftCode());
                statement.bindLong(7, entity.getBankStatus());
            }
        };
        this.__updateAdapterOfClassBankDetail = new EntityDeletionOrUpdateAdapter<ClassBankDetail>(__db) {
            @Override
            public String createQuery() {
                // id is both set and matched, so an update never moves a row to another key. An id
                // with no row updates nothing.
                return "UPDATE OR REPLACE `BankDetail` SET `id` = ?,`company_id` = ?,`bank_name` = ?,`account_title` = ?,`account_number` = ?,`swift_code` = ?,`bank_status` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final ClassBankDetail entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getCompanyId());
                statement.bindString(3, entity.getBankName());
                statement.bindString(4, entity.getAccountTitle());
                statement.bindString(5, entity.getAccountNumber());
                statement.bindString(6, entity.getSwiftCode());
                statement.bindLong(7, entity.getBankStatus());
                // Parameter 8 is the WHERE id and must match parameter 1.
                statement.bindLong(8, entity.getId());
            }
        };
    }

    @Override
    public long insert(final ClassBankDetail taxAssign) {
        // Room's check that this blocking call is not made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId gives the row id SQLite assigned. For an id of 0 that is the
            // generated key; for an existing id the row is replaced and keeps that id.
            final long _result = __insertionAdapterOfClassBankDetail.insertAndReturnId(taxAssign);
            // Only a call that gets here commits; if the insert throws, the finally block ends the
            // transaction without this mark.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final ClassBankDetail taxAssign) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle's count of changed rows is dropped here, so a missing row is not reported to
            // the caller.
            __updateAdapterOfClassBankDetail.handle(taxAssign);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the row with this id, or null when there is none.
     */
    @Override
    public ClassBankDetail getById(final int id) {
        final String _sql = "SELECT * FROM BankDetail WHERE id = ?";
        // acquire takes a pooled statement with one argument slot; release in the finally block
        // hands it back to the pool after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied; null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<ClassBankDetail> _rows = readRows(_cursor);
            // id is the key, so at most one row comes back; the first one is taken.
            return _rows.isEmpty() ? null : _rows.get(0);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ClassBankDetail> getAll() {
        final String _sql = "SELECT * FROM BankDetail";
        // Zero argument slots, since this SQL has no placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // An empty table gives an empty list, never null.
            return readRows(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Filters on the company_id column; an unknown company yields an empty list.
     */
    @Override
    public List<ClassBankDetail> getByCompany(final int companyId) {
        final String _sql = "SELECT * FROM BankDetail where company_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The int id is widened and bound as a long, the integer type SQLite statements take.
        _statement.bindLong(_argIndex, companyId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return readRows(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads every row of the cursor. The text columns are NOT NULL, so they are read as they are.
     */
    private List<ClassBankDetail> readRows(final Cursor _cursor) {
        // Column indexes are looked up once per cursor, not once per row. A missing column throws
        // before any row is read.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
        final int _cursorIndexOfBankName = CursorUtil.getColumnIndexOrThrow(_cursor, "bank_name");
        final int _cursorIndexOfAccountTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "account_title");
        final int _cursorIndexOfAccountNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "account_number");
        final int _cursorIndexOfSwiftCode = CursorUtil.getColumnIndexOrThrow(_cursor, "swift_code");
        final int _cursorIndexOfBankStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bank_status");
        // getCount sizes the list up front to the number of rows in the cursor.
        final List<ClassBankDetail> _result = new ArrayList<ClassBankDetail>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            final ClassBankDetail _item = new ClassBankDetail();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setCompanyId(_cursor.getInt(_cursorIndexOfCompanyId));
            _item.setBankName(_cursor.getString(_cursorIndexOfBankName));
            _item.setAccountTitle(_cursor.getString(_cursorIndexOfAccountTitle));
            _item.setAccountNumber(_cursor.getString(_cursorIndexOfAccountNumber));
            _item.setSwiftCode(_cursor.getString(_cursorIndexOfSwiftCode));
            // bank_status comes back as an int, the same value insert and update bind with
            // bindLong.
            _item.setBankStatus(_cursor.getInt(_cursorIndexOfBankStatus));
            _result.add(_item);
        }
        return _result;
    }
}
