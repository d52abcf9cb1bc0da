package app.dao;

import android.database.Cursor;

import c.u.b_2;
import c.u.c_2;
import c.u.j_2;
import c.u.m;
import c.u.p;
import c.w.a.f_2;

import app.database.Converters;

import com.garrorex.invoicemaker.classes.ClassInvoiceItem;
import com.garrorex.invoicemaker.classes.ClassTax;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps ClassInvoiceItem rows of the Items table to and from SQL. Every write runs inside its own
 * transaction, and every query closes its cursor and releases its statement in a finally block.
 */
public final class ItemDaoImpl implements InvoiceItemDao {
    public final j_2 __db;

    public final c_2<ClassInvoiceItem> __insertionAdapterOfClassInvoiceItem;

    public final b_2<ClassInvoiceItem> __updateAdapterOfClassInvoiceItem;

    public final p __preparedStmtOfUpdateQuantity;

    public final p __preparedStmtOfDeleteById;

    public final Converters converter = new Converters();

    public ItemDaoImpl(final j_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfClassInvoiceItem = new c_2<ClassInvoiceItem>(__db) {
            @Override
            public String d() {
                // Binding an id of 0 turns into NULL through nullif, so SQLite assigns a new
                // rowid. A nonzero id is inserted as given, and under OR ABORT a duplicate id
                // fails the statement.
                return "INSERT OR ABORT INTO `Items` (`count`,`date`,`name`,`description`,`quantity`,`companyId`,`cost`,`itemStatus`,`tax`,`discount`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void g(final f_2 statement,
                    final ClassInvoiceItem entity) {
                statement.z(1, entity.getCount());
                if (entity.getDate() == null) {
                    statement.R(2);
                } else {
                    statement.z(2, entity.getDate());
                }
                if (entity.getName() == null) {
                    statement.R(3);
                } else {
                    statement.j(3, entity.getName());
                }
                if (entity.getDescription() == null) {
                    statement.R(4);
                } else {
                    statement.j(4, entity.getDescription());
                }
                statement.z(5, entity.getQuantity());
                statement.z(6, entity.getCompanyId());
                statement.o(7, entity.getCost());
                statement.z(8, entity.getItemStatus());
                // The tax object is stored as a JSON string. When the converter returns null,
                // column 9 is bound as NULL instead of text.
                final String _tmp = converter.taxToJson(entity.getTax());
                if (_tmp == null) {
                    statement.R(9);
                } else {
                    statement.j(9, _tmp);
                }
                statement.o(10, entity.getDiscount());
                statement.z(11, entity.getId());
            }
        };
        // Deletion adapter is built but not kept.
        new b_2<ClassInvoiceItem>(__db) {
            @Override
            public String d() {
                return "DELETE FROM `Items` WHERE `id` = ?";
            }

            @Override
            public void g(final f_2 statement,
                    final ClassInvoiceItem entity) {
                statement.z(1, entity.getId());
            }
        };
        // The id is bound twice, once as the new value and once in the WHERE clause, so parameters
        // 11 and 12 must stay equal. A row whose id does not exist is simply not matched.
        this.__updateAdapterOfClassInvoiceItem = new b_2<ClassInvoiceItem>(__db) {
            @Override
            public String d() {
                return "UPDATE OR ABORT `Items` SET `count` = ?,`date` = ?,`name` = ?,`description` = ?,`quantity` = ?,`companyId` = ?,`cost` = ?,`itemStatus` = ?,`tax` = ?,`discount` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void g(final f_2 statement,
                    final ClassInvoiceItem entity) {
                statement.z(1, entity.getCount());
                if (entity.getDate() == null) {
                    statement.R(2);
                } else {
                    statement.z(2, entity.getDate());
                }
                if (entity.getName() == null) {
                    statement.R(3);
                } else {
                    statement.j(3, entity.getName());
                }
                if (entity.getDescription() == null) {
                    statement.R(4);
                } else {
                    statement.j(4, entity.getDescription());
                }
                statement.z(5, entity.getQuantity());
                statement.z(6, entity.getCompanyId());
                statement.o(7, entity.getCost());
                statement.z(8, entity.getItemStatus());
                final String _tmp = converter.taxToJson(entity.getTax());
                if (_tmp == null) {
                    statement.R(9);
                } else {
                    statement.j(9, _tmp);
                }
                statement.o(10, entity.getDiscount());
                statement.z(11, entity.getId());
                statement.z(12, entity.getId());
            }
        };
        this.__preparedStmtOfUpdateQuantity = new p(__db) {
            @Override
            public String d() {
                // The quantity is added to the stored value rather than replacing it. A negative
                // argument lowers it, so passing 3 to a row holding 5 leaves 8.
                final String _query = "UPDATE Items SET quantity = quantity+? WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new p(__db) {
            @Override
            public String d() {
                // Despite its name, this statement only sets itemStatus to 0. The row stays in the
                // table, while getByInvoice and getIdsByInvoice skip it.
                final String _query = "UPDATE Items SET itemStatus = 0 WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public void update(final ClassInvoiceItem model) {
        // The pattern is: check the thread, begin the transaction, run the write, mark it
        // successful, then end in finally. If the write throws, the success mark is skipped and
        // ending the transaction rolls it back.
        __db.b();
        __db.c();
        try {
            __updateAdapterOfClassInvoiceItem.h(model);
            __db.s();
        } finally {
            __db.h();
        }
    }

    @Override
    public void deleteById(final long modelId) {
        __db.b();
        // The statement comes from a shared holder and must be handed back in finally with f, even
        // when execution throws, or later calls cannot reuse it.
        final f_2 _stmt = __preparedStmtOfDeleteById.a();
        int _argIndex = 1;
        _stmt.z(_argIndex, modelId);
        __db.c();
        try {
            _stmt.l();
            __db.s();
        } finally {
            __db.h();
            __preparedStmtOfDeleteById.f(_stmt);
        }
    }

    /**
     * Returns the rowid that SQLite assigned or that was given.
     */
    @Override
    public long insert(final ClassInvoiceItem model) {
        __db.b();
        __db.c();
        try {
            final long _result = __insertionAdapterOfClassInvoiceItem.i(model);
            __db.s();
            return _result;
        } finally {
            __db.h();
        }
    }

    @Override
    public List<ClassInvoiceItem> getAll() {
        // Returns every row, including soft-deleted ones whose itemStatus is 0.
        final String _sql = "select * from Items";
        final m _statement = m.q(_sql, 0);
        __db.b();
        final Cursor _cursor = c.u.s.c_2.c(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCount = c.u.s.b_2.b(_cursor, "count");
            final int _cursorIndexOfDate = c.u.s.b_2.b(_cursor, "date");
            final int _cursorIndexOfName = c.u.s.b_2.b(_cursor, "name");
            final int _cursorIndexOfDescription = c.u.s.b_2.b(_cursor, "description");
            final int _cursorIndexOfQuantity = c.u.s.b_2.b(_cursor, "quantity");
            final int _cursorIndexOfCompanyId = c.u.s.b_2.b(_cursor, "companyId");
            final int _cursorIndexOfCost = c.u.s.b_2.b(_cursor, "cost");
            final int _cursorIndexOfItemStatus = c.u.s.b_2.b(_cursor, "itemStatus");
            final int _cursorIndexOfTax = c.u.s.b_2.b(_cursor, "tax");
            final int _cursorIndexOfDiscount = c.u.s.b_2.b(_cursor, "discount");
            final int _cursorIndexOfId = c.u.s.b_2.b(_cursor, "id");
            final List<ClassInvoiceItem> _result = new ArrayList<ClassInvoiceItem>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ClassInvoiceItem _item;
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final Long _tmpDate;
                // A NULL date maps to a null Long. Reading it with getLong would give 0 instead.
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
                // The id is not a constructor argument, so it is set after construction. getInt
                // reads it as an int, which truncates ids beyond the int range.
                _item = new ClassInvoiceItem(_tmpCount,_tmpDate,_tmpName,_tmpDescription,_tmpQuantity,_tmpCompanyId,_tmpCost,_tmpItemStatus,_tmpTax,_tmpDiscount);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.H();
        }
    }

    @Override
    public void updateQuantity(final int quantity, final long id) {
        __db.b();
        final f_2 _stmt = __preparedStmtOfUpdateQuantity.a();
        int _argIndex = 1;
        // Arguments are bound in the same order as the placeholders: amount first, then id.
        _stmt.z(_argIndex, quantity);
        _argIndex = 2;
        _stmt.z(_argIndex, id);
        __db.c();
        try {
            _stmt.l();
            __db.s();
        } finally {
            __db.h();
            __preparedStmtOfUpdateQuantity.f(_stmt);
        }
    }

    @Override
    public List<ClassInvoiceItem> getByInvoice(final int id) {
        // Despite the parameter's name, the filter is on companyId. Only active rows, where
        // itemStatus is 1, are returned.
        final String _sql = "select * from Items where companyId = (?) AND itemStatus = 1";
        final m _statement = m.q(_sql, 1);
        int _argIndex = 1;
        _statement.z(_argIndex, id);
        __db.b();
        final Cursor _cursor = c.u.s.c_2.c(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCount = c.u.s.b_2.b(_cursor, "count");
            final int _cursorIndexOfDate = c.u.s.b_2.b(_cursor, "date");
            final int _cursorIndexOfName = c.u.s.b_2.b(_cursor, "name");
            final int _cursorIndexOfDescription = c.u.s.b_2.b(_cursor, "description");
            final int _cursorIndexOfQuantity = c.u.s.b_2.b(_cursor, "quantity");
            final int _cursorIndexOfCompanyId = c.u.s.b_2.b(_cursor, "companyId");
            final int _cursorIndexOfCost = c.u.s.b_2.b(_cursor, "cost");
            final int _cursorIndexOfItemStatus = c.u.s.b_2.b(_cursor, "itemStatus");
            final int _cursorIndexOfTax = c.u.s.b_2.b(_cursor, "tax");
            final int _cursorIndexOfDiscount = c.u.s.b_2.b(_cursor, "discount");
            final int _cursorIndexOfId = c.u.s.b_2.b(_cursor, "id");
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
            _statement.H();
        }
    }

    @Override
    public List<Integer> getIdsByInvoice(final int id) {
        final String _sql = "select id from Items where companyId = (?) AND itemStatus = 1";
        final m _statement = m.q(_sql, 1);
        int _argIndex = 1;
        _statement.z(_argIndex, id);
        __db.b();
        final Cursor _cursor = c.u.s.c_2.c(__db, _statement, false, null);
        try {
            // The query selects a single column, so that column is read by index 0 instead of by
            // name.
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Integer _item;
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
            _statement.H();
        }
    }
}
