/*
 * Reads and writes invoice item rows in the Items table through a Room database. The constructor
 * builds an insert adapter, an update adapter and two shared statements. Each write method runs
 * one of them inside its own transaction, which commits only when no exception is thrown before
 * setTransactionSuccessful. Each read acquires a pooled query, maps every cursor row into a
 * ClassInvoiceItem, and hands back both cursor and query in finally. Tax values pass through one
 * shared Converters instance as strings in both directions, and deleteById only changes
 * itemStatus, which the company-filtered reads test for the value 1.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.Converters;

import com.garrorex.invoicemaker.classes.ClassInvoiceItem;
import com.garrorex.invoicemaker.classes.ClassTax;

import java.util.ArrayList;
import java.util.List;

public final class ItemDaoImpl implements InvoiceItemDao {
    /**
     * The database that every adapter and statement is bound to; every transaction in this class
     * begins and ends on it.
     */
    public final RoomDatabase __db;

    /**
     * Insert adapter whose bind indexes must follow the column order in its createQuery, with id
     * last at index 11; reordering one without the other writes values into the wrong columns.
     */
    public final EntityInsertionAdapter<ClassInvoiceItem> __insertionAdapterOfClassInvoiceItem;

    /**
     * Update adapter that rewrites every column of the row whose id matches the entity's id.
     */
    public final EntityDeletionOrUpdateAdapter<ClassInvoiceItem> __updateAdapterOfClassInvoiceItem;

    /**
     * Shared statement that adds a signed delta to a row's quantity.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateQuantity;

    /**
     * Shared statement that marks one row by setting its itemStatus to 0.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteById;

    /**
     * A single Converters instance used by both adapters and both list reads to turn a ClassTax
     * into its stored string and back.
     */
    public final Converters converter = new Converters();

    /**
     * Only builds adapters and statements against __db; all SQL runs later, in the methods below.
     */
    public ItemDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfClassInvoiceItem = new EntityInsertionAdapter<ClassInvoiceItem>(__db) {
            @Override
            public String createQuery() {
                // Binding an id of 0 turns into NULL through nullif, so SQLite assigns a new
                // rowid. A nonzero id is inserted as given, and under OR REPLACE a duplicate id
                // replaces the row.
                return "INSERT OR REPLACE INTO `Items` (`count`,`date`,`name`,`description`,`quantity`,`companyId`,`cost`,`itemStatus`,`tax`,`discount`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final ClassInvoiceItem entity) {
                // Each bind index is the 1-based position of the column in the INSERT list, so
                // index 1 is count.
                statement.bindLong(1, entity.getCount());
                // date is a nullable Long; binding NULL here avoids unboxing null, which would
                // throw NullPointerException.
                if (entity.getDate() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.getDate());
                }
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getDescription());
                }
                statement.bindLong(5, entity.getQuantity());
                statement.bindLong(6, entity.getCompanyId());
                statement.bindDouble(7, entity.getCost());
                statement.bindLong(8, entity.getItemStatus());
                // The tax object is stored as the string taxToJson returns, and a null string is
                // written as SQL NULL.
                final String _tmp = converter.taxToJson(entity.getTax());
                if (_tmp == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp);
                }
                statement.bindDouble(10, entity.getDiscount());
                // Bound unchanged and filtered by nullif in the query: id 0 gets a fresh rowid
                // that insert then returns, while id 7 writes or replaces row 7.
                statement.bindLong(11, entity.getId());
            }
        };
        // Deletion adapter is built but not kept.
        new EntityDeletionOrUpdateAdapter<ClassInvoiceItem>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Items` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final ClassInvoiceItem entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        this.__updateAdapterOfClassInvoiceItem = new EntityDeletionOrUpdateAdapter<ClassInvoiceItem>(__db) {
            @Override
            public String createQuery() {
                // id appears both as a SET target and in the WHERE clause, and both are bound from
                // getId, so the key itself never changes; when no row has that id nothing is
                // written and no error is raised.
                return "UPDATE OR ABORT `Items` SET `count` = ?,`date` = ?,`name` = ?,`description` = ?,`quantity` = ?,`companyId` = ?,`cost` = ?,`itemStatus` = ?,`tax` = ?,`discount` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                    final ClassInvoiceItem entity) {
                statement.bindLong(1, entity.getCount());
                if (entity.getDate() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, entity.getDate());
                }
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getDescription());
                }
                statement.bindLong(5, entity.getQuantity());
                statement.bindLong(6, entity.getCompanyId());
                statement.bindDouble(7, entity.getCost());
                statement.bindLong(8, entity.getItemStatus());
                final String _tmp = converter.taxToJson(entity.getTax());
                if (_tmp == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp);
                }
                statement.bindDouble(10, entity.getDiscount());
                statement.bindLong(11, entity.getId());
                // Index 12 feeds the WHERE clause, while index 11 rewrites id with the same value.
                statement.bindLong(12, entity.getId());
            }
        };
        this.__preparedStmtOfUpdateQuantity = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Adds the bound value to the stored quantity instead of replacing it, so callers
                // pass a delta: with quantity 10, binding -3 leaves 7 and binding 5 leaves 15.
                final String _query = "UPDATE Items SET quantity = quantity+? WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Despite its name, this statement only sets itemStatus to 0. The row stays in the
                // table, while getItemsByCompany and getIdsByInvoice skip it.
                final String _query = "UPDATE Items SET itemStatus = 0 WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public void update(final ClassInvoiceItem model) {
        // An exception from handle skips setTransactionSuccessful, so endTransaction rolls the
        // update back; the row count handle returns is dropped, so an unknown id passes silently.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfClassInvoiceItem.handle(model);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteById(final int modelId) {
        __db.assertNotSuspendingTransaction();
        // The statement comes from a shared holder and must be handed back in finally with release, even
        // when execution throws, or later calls cannot reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        // The single placeholder is the id in WHERE; it is bound before the transaction starts.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, modelId);
        __db.beginTransaction();
        try {
            // Changes at most the rows with this id and discards the count, so an unknown id does
            // nothing and reports nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public long insert(final ClassInvoiceItem model) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId yields the rowid of the written row; the return value leaves the
            // method only after setTransactionSuccessful, and endTransaction in finally then
            // commits.
            final long _result = __insertionAdapterOfClassInvoiceItem.insertAndReturnId(model);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ClassInvoiceItem> getAll() {
        // Returns every row, including items whose itemStatus is 0.
        final String _sql = "select * from Items";
        // Zero arguments; the query object comes from Room's pool, so the release in finally is
        // needed to return it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop, so the order of columns
            // from select * does not matter, and a missing column throws instead of reading the
            // wrong one.
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
            final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
            final int _cursorIndexOfItemStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "itemStatus");
            final int _cursorIndexOfTax = CursorUtil.getColumnIndexOrThrow(_cursor, "tax");
            final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // Sized to the row count; an empty table yields an empty list, not null.
            final List<ClassInvoiceItem> _result = new ArrayList<ClassInvoiceItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ClassInvoiceItem _item;
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final Long _tmpDate;
                // The isNull check keeps a NULL date as null, which getLong alone cannot express.
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmpDate = null;
                } else {
                    _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                }
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final int _tmpQuantity;
                _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
                final int _tmpCompanyId;
                _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
                final double _tmpCost;
                _tmpCost = _cursor.getDouble(_cursorIndexOfCost);
                final int _tmpItemStatus;
                _tmpItemStatus = _cursor.getInt(_cursorIndexOfItemStatus);
                final ClassTax _tmpTax;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTax);
                // jsonToTax receives the raw column string, which is null when the column holds
                // NULL.
                _tmpTax = converter.jsonToTax(_tmp);
                final double _tmpDiscount;
                _tmpDiscount = _cursor.getDouble(_cursorIndexOfDiscount);
                // The constructor takes no id, so the key is read separately and set after
                // construction.
                _item = new ClassInvoiceItem(_tmpCount,_tmpDate,_tmpName,_tmpDescription,_tmpQuantity,_tmpCompanyId,_tmpCost,_tmpItemStatus,_tmpTax,_tmpDiscount);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs on success and on exception, closing the cursor before returning the query to
            // the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateItemStock(final int quantity, final int id) {
        __db.assertNotSuspendingTransaction();
        // Acquired from the shared holder and released in finally, like the statement in
        // deleteById.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateQuantity.acquire();
        int _argIndex = 1;
        // Placeholder 1 is the delta and 2 the id, matching their order in the UPDATE text.
        _stmt.bindLong(_argIndex, quantity);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateQuantity.release(_stmt);
        }
    }

    @Override
    public List<ClassInvoiceItem> getItemsByCompany(final int id) {
        // Keeps only rows of this company whose itemStatus is exactly 1, so rows set to 0 by
        // deleteById and any other status value are left out.
        final String _sql = "select * from Items where companyId = (?) AND itemStatus = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
            final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
            final int _cursorIndexOfItemStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "itemStatus");
            final int _cursorIndexOfTax = CursorUtil.getColumnIndexOrThrow(_cursor, "tax");
            final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<ClassInvoiceItem> _result = new ArrayList<ClassInvoiceItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ClassInvoiceItem _item;
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final Long _tmpDate;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmpDate = null;
                } else {
                    _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                }
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final int _tmpQuantity;
                _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
                final int _tmpCompanyId;
                _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
                final double _tmpCost;
                _tmpCost = _cursor.getDouble(_cursorIndexOfCost);
                final int _tmpItemStatus;
                _tmpItemStatus = _cursor.getInt(_cursorIndexOfItemStatus);
                final ClassTax _tmpTax;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTax);
                _tmpTax = converter.jsonToTax(_tmp);
                final double _tmpDiscount;
                _tmpDiscount = _cursor.getDouble(_cursorIndexOfDiscount);
                _item = new ClassInvoiceItem(_tmpCount,_tmpDate,_tmpName,_tmpDescription,_tmpQuantity,_tmpCompanyId,_tmpCost,_tmpItemStatus,_tmpTax,_tmpDiscount);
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
    public List<Integer> getIdsByInvoice(final int id) {
        // Same filter as getItemsByCompany but selects only id; the parameter is compared with
        // companyId.
        final String _sql = "select id from Items where companyId = (?) AND itemStatus = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Integer _item;
                // id is the only selected column, so index 0 is fixed; a NULL id would be added as
                // a null element.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
