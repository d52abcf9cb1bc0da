package app.dao;

import android.database.Cursor;

import com.garrorex.invoicemaker.classes.ClassCompany;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CompanyDaoImpl implements CompanyDao {
  public final c.u.j_2 __db;

  public final c.u.c_2<ClassCompany> __insertionAdapterOfClassCompany;

  public final c.u.b_2<ClassCompany> __updateAdapterOfClassCompany;

  public CompanyDaoImpl(c.u.j_2 __db) {
    this.__db = __db;
    // Uses INSERT OR ABORT, so a constraint violation aborts only this statement. The enclosing
    // transaction in insert() then ends without being marked successful.
    this.__insertionAdapterOfClassCompany = new c.u.c_2<ClassCompany>(__db) {
      @Override
      public String d() {
        // With nullif(?, 0), an id of 0 is stored as NULL, which lets SQLite assign a fresh rowid.
        // Any non-zero id is inserted as given, and a duplicate id aborts the insert.
        return "INSERT OR ABORT INTO `Companies` (`date`,`name`,`tagLine`,`email`,`phonenum`,`buildingAddress`,`nationalTaxNumber`,`nationalTaxName`,`postalCode`,`city`,`country`,`logo`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void g(c.w.a.f_2 stmt, ClassCompany value) {
        // The date is bound as a primitive and is never NULL, so 0 is stored as 0 rather than as a
        // missing value.
        stmt.z(1, value.getDate());
        // Every nullable string column follows the same pattern: a null getter result binds SQL
        // NULL and anything else binds the text. Parameter numbers 2 to 12 must stay in column
        // order.
        if (value.getName() == null) {
          stmt.R(2);
        } else {
          stmt.j(2, value.getName());
        }
        if (value.getTagLine() == null) {
          stmt.R(3);
        } else {
          stmt.j(3, value.getTagLine());
        }
        if (value.getEmail() == null) {
          stmt.R(4);
        } else {
          stmt.j(4, value.getEmail());
        }
        if (value.getPhoneNum() == null) {
          stmt.R(5);
        } else {
          stmt.j(5, value.getPhoneNum());
        }
        if (value.getBuildingAddress() == null) {
          stmt.R(6);
        } else {
          stmt.j(6, value.getBuildingAddress());
        }
        if (value.getNationalTaxNumber() == null) {
          stmt.R(7);
        } else {
          stmt.j(7, value.getNationalTaxNumber());
        }
        if (value.getNationalTaxName() == null) {
          stmt.R(8);
        } else {
          stmt.j(8, value.getNationalTaxName());
        }
        if (value.getPostalCode() == null) {
          stmt.R(9);
        } else {
          stmt.j(9, value.getPostalCode());
        }
        if (value.getCity() == null) {
          stmt.R(10);
        } else {
          stmt.j(10, value.getCity());
        }
        if (value.getCountry() == null) {
          stmt.R(11);
        } else {
          stmt.j(11, value.getCountry());
        }
        if (value.getLogo() == null) {
          stmt.R(12);
        } else {
          stmt.j(12, value.getLogo());
        }
        // The id is bound last to match the trailing nullif(?, 0) placeholder.
        stmt.z(13, value.getId());
      }
    };
    // Delete adapter: built but never stored
    new c.u.b_2<ClassCompany>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `Companies` WHERE `id` = ?";
      }

      @Override
      public void g(c.w.a.f_2 stmt, ClassCompany value) {
        stmt.z(1, value.getId());
      }
    };
    this.__updateAdapterOfClassCompany = new c.u.b_2<ClassCompany>(__db) {
      @Override
      public String d() {
        // The statement has fourteen placeholders. The first thirteen set every column, including
        // id, and the fourteenth selects the row by its current id. If no row has that id, nothing
        // changes and no error is raised.
        return "UPDATE OR ABORT `Companies` SET `date` = ?,`name` = ?,`tagLine` = ?,`email` = ?,`phonenum` = ?,`buildingAddress` = ?,`nationalTaxNumber` = ?,`nationalTaxName` = ?,`postalCode` = ?,`city` = ?,`country` = ?,`logo` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void g(c.w.a.f_2 stmt, ClassCompany value) {
        stmt.z(1, value.getDate());
        if (value.getName() == null) {
          stmt.R(2);
        } else {
          stmt.j(2, value.getName());
        }
        if (value.getTagLine() == null) {
          stmt.R(3);
        } else {
          stmt.j(3, value.getTagLine());
        }
        if (value.getEmail() == null) {
          stmt.R(4);
        } else {
          stmt.j(4, value.getEmail());
        }
        if (value.getPhoneNum() == null) {
          stmt.R(5);
        } else {
          stmt.j(5, value.getPhoneNum());
        }
        if (value.getBuildingAddress() == null) {
          stmt.R(6);
        } else {
          stmt.j(6, value.getBuildingAddress());
        }
        if (value.getNationalTaxNumber() == null) {
          stmt.R(7);
        } else {
          stmt.j(7, value.getNationalTaxNumber());
        }
        if (value.getNationalTaxName() == null) {
          stmt.R(8);
        } else {
          stmt.j(8, value.getNationalTaxName());
        }
        if (value.getPostalCode() == null) {
          stmt.R(9);
        } else {
          stmt.j(9, value.getPostalCode());
        }
        if (value.getCity() == null) {
          stmt.R(10);
        } else {
          stmt.j(10, value.getCity());
        }
        if (value.getCountry() == null) {
          stmt.R(11);
        } else {
          stmt.j(11, value.getCountry());
        }
        if (value.getLogo() == null) {
          stmt.R(12);
        } else {
          stmt.j(12, value.getLogo());
        }
        // Both id binds use the same value, so the update rewrites id to itself and never moves a
        // row to a new key.
        stmt.z(13, value.getId());
        stmt.z(14, value.getId());
      }
    };
  }

  @Override
  public ClassCompany getById(int id) {
    // Expects at most one row. The mapping below reads only the first row and ignores any others.
    final String _sql = "select * from Companies where id = (?)";
    final c.u.m _statement = c.u.m.q(_sql, 1);
    int _argIndex = 1;
    _statement.z(_argIndex, id);
    // This runs before the query so that b() can apply its precondition check to the database
    // before the cursor is opened.
    __db.b();
    final Cursor _cursor = c.u.s.c_2.c(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the row loop, so the mapping does not
      // depend on the column order that `select *` returns.
      final int _cursorIndexOfDate = c.u.s.b_2.b(_cursor, "date");
      final int _cursorIndexOfName = c.u.s.b_2.b(_cursor, "name");
      final int _cursorIndexOfTagLine = c.u.s.b_2.b(_cursor, "tagLine");
      final int _cursorIndexOfEmail = c.u.s.b_2.b(_cursor, "email");
      final int _cursorIndexOfPhoneNum = c.u.s.b_2.b(_cursor, "phonenum");
      final int _cursorIndexOfBuildingAddress = c.u.s.b_2.b(_cursor, "buildingAddress");
      final int _cursorIndexOfNationalTaxNumber = c.u.s.b_2.b(_cursor, "nationalTaxNumber");
      final int _cursorIndexOfNationalTaxName = c.u.s.b_2.b(_cursor, "nationalTaxName");
      final int _cursorIndexOfPostalCode = c.u.s.b_2.b(_cursor, "postalCode");
      final int _cursorIndexOfCity = c.u.s.b_2.b(_cursor, "city");
      final int _cursorIndexOfCountry = c.u.s.b_2.b(_cursor, "country");
      final int _cursorIndexOfLogo = c.u.s.b_2.b(_cursor, "logo");
      final int _cursorIndexOfId = c.u.s.b_2.b(_cursor, "id");
      final ClassCompany _result;
      // An empty result returns null rather than throwing, so callers must handle a missing id.
      if (_cursor.moveToFirst()) {
        final long _tmpDate;
        // If the stored value is NULL, getLong and getInt read it as 0, while getString returns
        // null.
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTagLine;
        _tmpTagLine = _cursor.getString(_cursorIndexOfTagLine);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpPhoneNum;
        _tmpPhoneNum = _cursor.getString(_cursorIndexOfPhoneNum);
        final String _tmpBuildingAddress;
        _tmpBuildingAddress = _cursor.getString(_cursorIndexOfBuildingAddress);
        final String _tmpNationalTaxNumber;
        _tmpNationalTaxNumber = _cursor.getString(_cursorIndexOfNationalTaxNumber);
        final String _tmpNationalTaxName;
        _tmpNationalTaxName = _cursor.getString(_cursorIndexOfNationalTaxName);
        final String _tmpPostalCode;
        _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        // The constructor does not take the id, so it is set separately from the `id` column
        // afterwards.
        _result = new ClassCompany(_tmpDate,_tmpName,_tmpTagLine,_tmpEmail,_tmpPhoneNum,_tmpBuildingAddress,_tmpNationalTaxNumber,_tmpNationalTaxName,_tmpPostalCode,_tmpCity,_tmpCountry,_tmpLogo);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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
  public List<ClassCompany> getAll() {
    final String _sql = "select * from Companies";
    final c.u.m _statement = c.u.m.q(_sql, 0);
    __db.b();
    final Cursor _cursor = c.u.s.c_2.c(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDate = c.u.s.b_2.b(_cursor, "date");
      final int _cursorIndexOfName = c.u.s.b_2.b(_cursor, "name");
      final int _cursorIndexOfTagLine = c.u.s.b_2.b(_cursor, "tagLine");
      final int _cursorIndexOfEmail = c.u.s.b_2.b(_cursor, "email");
      final int _cursorIndexOfPhoneNum = c.u.s.b_2.b(_cursor, "phonenum");
      final int _cursorIndexOfBuildingAddress = c.u.s.b_2.b(_cursor, "buildingAddress");
      final int _cursorIndexOfNationalTaxNumber = c.u.s.b_2.b(_cursor, "nationalTaxNumber");
      final int _cursorIndexOfNationalTaxName = c.u.s.b_2.b(_cursor, "nationalTaxName");
      final int _cursorIndexOfPostalCode = c.u.s.b_2.b(_cursor, "postalCode");
      final int _cursorIndexOfCity = c.u.s.b_2.b(_cursor, "city");
      final int _cursorIndexOfCountry = c.u.s.b_2.b(_cursor, "country");
      final int _cursorIndexOfLogo = c.u.s.b_2.b(_cursor, "logo");
      final int _cursorIndexOfId = c.u.s.b_2.b(_cursor, "id");
      // The list is pre-sized to the row count. An empty table produces an empty list, never null.
      final List<ClassCompany> _result = new ArrayList<ClassCompany>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ClassCompany _item;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTagLine;
        _tmpTagLine = _cursor.getString(_cursorIndexOfTagLine);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpPhoneNum;
        _tmpPhoneNum = _cursor.getString(_cursorIndexOfPhoneNum);
        final String _tmpBuildingAddress;
        _tmpBuildingAddress = _cursor.getString(_cursorIndexOfBuildingAddress);
        final String _tmpNationalTaxNumber;
        _tmpNationalTaxNumber = _cursor.getString(_cursorIndexOfNationalTaxNumber);
        final String _tmpNationalTaxName;
        _tmpNationalTaxName = _cursor.getString(_cursorIndexOfNationalTaxName);
        final String _tmpPostalCode;
        _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        _item = new ClassCompany(_tmpDate,_tmpName,_tmpTagLine,_tmpEmail,_tmpPhoneNum,_tmpBuildingAddress,_tmpNationalTaxNumber,_tmpNationalTaxName,_tmpPostalCode,_tmpCity,_tmpCountry,_tmpLogo);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.H();
    }
  }

  @Override
  public long insert(ClassCompany item) {
    // The insert runs inside a transaction. s() marks it successful, and h() ends it in finally,
    // so a thrown insert does not mark it successful. s() must stay after the adapter call.
    __db.b();
    __db.c();
    try {
      // The returned value comes from the insertion adapter's i(). Because the id is passed
      // through nullif(?, 0), an item with id 0 gets a database-assigned key.
      long _result = __insertionAdapterOfClassCompany.i(item);
      __db.s();
      return _result;
    } finally {
      __db.h();
    }
  }

  @Override
  public void update(ClassCompany item) {
    __db.b();
    __db.c();
    try {
      __updateAdapterOfClassCompany.h(item);
      __db.s();
    } finally {
      __db.h();
    }
  }
}
