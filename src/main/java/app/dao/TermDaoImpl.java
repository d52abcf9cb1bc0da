package app.dao;

import android.database.Cursor;

import c.u.b_2;
import c.u.c_2;
import c.u.j_2;
import c.u.m;
import c.w.a.f_2;

import com.garrorex.invoicemaker.classes.ClassTerm;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps ClassTerm rows of the Terms table. Writes use their own transactions, and queries close
 * their cursor and statement in finally.
 */
public final class TermDaoImpl implements TermDao {
    public final j_2 __db;

    public final c_2<ClassTerm> __insertionAdapterOfClassTerm;

    public final b_2<ClassTerm> __updateAdapterOfClassTerm;

    public TermDaoImpl(final j_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfClassTerm = new c_2<ClassTerm>(__db) {
            @Override
            public String d() {
                // nullif turns an id of 0 into NULL so SQLite generates the key. A nonzero
                // duplicate id aborts the insert.
                return "INSERT OR ABORT INTO `Terms` (`date`,`title`,`description`,`companyId`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void g(final f_2 statement, final ClassTerm entity) {
                // A null date is stored as NULL and read back as a null Long, so the absence of a
                // date survives a round trip.
                if (entity.getDate() == null) {
                    statement.R(1);
                } else {
                    statement.z(1, entity.getDate());
                }
                if (entity.getTitle() == null) {
                    statement.R(2);
                } else {
                    statement.j(2, entity.getTitle());
                }
                if (entity.getDescription() == null) {
                    statement.R(3);
                } else {
                    statement.j(3, entity.getDescription());
                }
                statement.z(4, entity.getCompanyId());
                statement.z(5, entity.getId());
            }
        };
        // Deletion adapter is built but not kept.
        new b_2<ClassTerm>(__db) {
            @Override
            public String d() {
                return "DELETE FROM `Terms` WHERE `id` = ?";
            }

            @Override
            public void g(final f_2 statement, final ClassTerm entity) {
                statement.z(1, entity.getId());
            }
        };
        this.__updateAdapterOfClassTerm = new b_2<ClassTerm>(__db) {
            @Override
            public String d() {
                return "UPDATE OR ABORT `Terms` SET `date` = ?,`title` = ?,`description` = ?,`companyId` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void g(final f_2 statement, final ClassTerm entity) {
                if (entity.getDate() == null) {
                    statement.R(1);
                } else {
                    statement.z(1, entity.getDate());
                }
                if (entity.getTitle() == null) {
                    statement.R(2);
                } else {
                    statement.j(2, entity.getTitle());
                }
                if (entity.getDescription() == null) {
                    statement.R(3);
                } else {
                    statement.j(3, entity.getDescription());
                }
                statement.z(4, entity.getCompanyId());
                statement.z(5, entity.getId());
                // Parameter 6 is the WHERE id and must match parameter 5, or the update would
                // either match no row or rewrite another row's key.
                statement.z(6, entity.getId());
            }
        };
    }

    /**
     * Returns the first matching row, or null when no term has this id.
     */
    @Override
    public ClassTerm getById(final int id) {
        final String _sql = "select * from Terms where id = (?)";
        final m _statement = m.q(_sql, 1);
        int _argIndex = 1;
        _statement.z(_argIndex, id);
        __db.b();
        final Cursor _cursor = c.u.s.c_2.c(__db, _statement, false, null);
        try {
            final int _cursorIndexOfDate = c.u.s.b_2.b(_cursor, "date");
            final int _cursorIndexOfTitle = c.u.s.b_2.b(_cursor, "title");
            final int _cursorIndexOfDescription = c.u.s.b_2.b(_cursor, "description");
            final int _cursorIndexOfCompanyId = c.u.s.b_2.b(_cursor, "companyId");
            final int _cursorIndexOfId = c.u.s.b_2.b(_cursor, "id");
            final ClassTerm _result;
            // Only the first row is read. Because id is the key, at most one row can match.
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
                _result = new ClassTerm(_tmpDate,_tmpTitle,_tmpDescription,_tmpCompanyId);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.H();
        }
    }

    @Override
    public void update(final ClassTerm model) {
        __db.b();
        __db.c();
        try {
            __updateAdapterOfClassTerm.h(model);
            __db.s();
        } finally {
            __db.h();
        }
    }

    @Override
    public long insert(final ClassTerm model) {
        __db.b();
        __db.c();
        try {
            final long _result = __insertionAdapterOfClassTerm.i(model);
            __db.s();
            return _result;
        } finally {
            __db.h();
        }
    }

    @Override
    public List<ClassTerm> getByCompany(final int id) {
        // Filters by companyId and has no status column. It returns an empty list when the company
        // has no terms.
        final String _sql = "select * from Terms where companyId = (?)";
        final m _statement = m.q(_sql, 1);
        int _argIndex = 1;
        _statement.z(_argIndex, id);
        __db.b();
        final Cursor _cursor = c.u.s.c_2.c(__db, _statement, false, null);
        try {
            final int _cursorIndexOfDate = c.u.s.b_2.b(_cursor, "date");
            final int _cursorIndexOfTitle = c.u.s.b_2.b(_cursor, "title");
            final int _cursorIndexOfDescription = c.u.s.b_2.b(_cursor, "description");
            final int _cursorIndexOfCompanyId = c.u.s.b_2.b(_cursor, "companyId");
            final int _cursorIndexOfId = c.u.s.b_2.b(_cursor, "id");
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
    public List<ClassTerm> getAll() {
        // Returns every term across all companies.
        final String _sql = "select * from Terms";
        final m _statement = m.q(_sql, 0);
        __db.b();
        final Cursor _cursor = c.u.s.c_2.c(__db, _statement, false, null);
        try {
            final int _cursorIndexOfDate = c.u.s.b_2.b(_cursor, "date");
            final int _cursorIndexOfTitle = c.u.s.b_2.b(_cursor, "title");
            final int _cursorIndexOfDescription = c.u.s.b_2.b(_cursor, "description");
            final int _cursorIndexOfCompanyId = c.u.s.b_2.b(_cursor, "companyId");
            final int _cursorIndexOfId = c.u.s.b_2.b(_cursor, "id");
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
