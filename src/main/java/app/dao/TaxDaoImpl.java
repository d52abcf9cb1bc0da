package app.dao;

import android.database.Cursor;

import c.u.b_2;
import c.u.c_2;
import c.u.j_2;
import c.u.m;
import c.w.a.f_2;

import com.garrorex.invoicemaker.classes.ClassTax;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps ClassTax rows of the Taxes table. It follows the same transaction and cursor-cleanup
 * pattern as ItemDaoImpl.
 */
public final class TaxDaoImpl implements TaxDao {
    public final j_2 __db;

    public final c_2<ClassTax> __insertionAdapterOfClassTax;

    public final b_2<ClassTax> __updateAdapterOfClassTax;

    public TaxDaoImpl(final j_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfClassTax = new c_2<ClassTax>(__db) {
            @Override
            public void g(final f_2 statement, final ClassTax entity) {
                if (entity.getTitle() == null) {
                    statement.R(1);
                } else {
                    statement.j(1, entity.getTitle());
                }
                // The date is bound without a null check, so ClassTax always yields a value for
                // it. Reads likewise use a primitive long.
                statement.z(2, entity.getDate());
                if (entity.getPercentage() == null) {
                    statement.R(3);
                } else {
                    statement.o(3, entity.getPercentage());
                }
                final int _tmp;
                // SQLite has no boolean type, so inclusive is stored as 1 or 0. Reads treat any
                // nonzero value as true.
                _tmp = entity.getInclusive() ? 1 : 0;
                statement.z(4, _tmp);
                statement.z(5, entity.getCompanyId());
                statement.z(6, entity.getId());
            }

            @Override
            public String d() {
                // An id of 0 becomes NULL, which lets SQLite pick the rowid. Any other id is used
                // as given and aborts on conflict.
                return "INSERT OR ABORT INTO `Taxes` (`title`,`date`,`percentage`,`inclusive`,`companyId`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
            }
        };
        // Deletion adapter is built but not kept.
        new b_2<ClassTax>(__db) {
            @Override
            public void g(final f_2 statement, final ClassTax entity) {
                statement.z(1, entity.getId());
            }

            @Override
            public String d() {
                return "DELETE FROM `Taxes` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfClassTax = new b_2<ClassTax>(__db) {
            @Override
            public void g(final f_2 statement, final ClassTax entity) {
                if (entity.getTitle() == null) {
                    statement.R(1);
                } else {
                    statement.j(1, entity.getTitle());
                }
                statement.z(2, entity.getDate());
                if (entity.getPercentage() == null) {
                    statement.R(3);
                } else {
                    statement.o(3, entity.getPercentage());
                }
                final int _tmp;
                _tmp = entity.getInclusive() ? 1 : 0;
                statement.z(4, _tmp);
                statement.z(5, entity.getCompanyId());
                statement.z(6, entity.getId());
                // Parameter 7 is the WHERE id. It is bound from the same getter as parameter 6, so
                // an update never changes the key.
                statement.z(7, entity.getId());
            }

            @Override
            public String d() {
                return "UPDATE OR ABORT `Taxes` SET `title` = ?,`date` = ?,`percentage` = ?,`inclusive` = ?,`companyId` = ?,`id` = ? WHERE `id` = ?";
            }
        };
    }

    @Override
    public void update(final ClassTax model) {
        __db.b();
        __db.c();
        try {
            __updateAdapterOfClassTax.h(model);
            __db.s();
        } finally {
            __db.h();
        }
    }

    @Override
    public List<ClassTax> getAll() {
        final String _sql = "select * from Taxes  ";
        final m _statement = m.q(_sql, 0);
        __db.b();
        final Cursor _cursor = c.u.s.c_2.c(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTitle = c.u.s.b_2.b(_cursor, "title");
            final int _cursorIndexOfDate = c.u.s.b_2.b(_cursor, "date");
            final int _cursorIndexOfPercentage = c.u.s.b_2.b(_cursor, "percentage");
            final int _cursorIndexOfInclusive = c.u.s.b_2.b(_cursor, "inclusive");
            final int _cursorIndexOfCompanyId = c.u.s.b_2.b(_cursor, "companyId");
            final int _cursorIndexOfId = c.u.s.b_2.b(_cursor, "id");
            final List<ClassTax> _result = new ArrayList<ClassTax>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ClassTax _item;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final Double _tmpPercentage;
                // The percentage may be NULL and is kept as a null Double rather than 0.0.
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
    public long insert(final ClassTax model) {
        __db.b();
        __db.c();
        try {
            final long _result = __insertionAdapterOfClassTax.i(model);
            __db.s();
            return _result;
        } finally {
            __db.h();
        }
    }

    @Override
    public List<ClassTax> getByInvoice(final int id) {
        // Returns every tax for the company. Unlike items, there is no status filter here.
        final String _sql = "select * from Taxes where companyId = (?)";
        final m _statement = m.q(_sql, 1);
        int _argIndex = 1;
        _statement.z(_argIndex, id);
        __db.b();
        final Cursor _cursor = c.u.s.c_2.c(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTitle = c.u.s.b_2.b(_cursor, "title");
            final int _cursorIndexOfDate = c.u.s.b_2.b(_cursor, "date");
            final int _cursorIndexOfPercentage = c.u.s.b_2.b(_cursor, "percentage");
            final int _cursorIndexOfInclusive = c.u.s.b_2.b(_cursor, "inclusive");
            final int _cursorIndexOfCompanyId = c.u.s.b_2.b(_cursor, "companyId");
            final int _cursorIndexOfId = c.u.s.b_2.b(_cursor, "id");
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
}
