/*
 * Stores company records in the Companies table for the CompanyDao interface through a
 * RoomDatabase, with the same insert, update and read pattern as the client DAO plus tagLine and
 * logo text columns and no company reference. The constructor prepares an insert-or-replace
 * adapter and an update adapter, and insert and update reuse them inside their own transactions.
 * getById and getAll take a pooled query, resolve every column index by name, and build each
 * ClassCompany from twelve constructor values before setting its id separately.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garrorex.invoicemaker.classes.ClassCompany;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CompanyDaoImpl implements CompanyDao {
  /**
   * Database handle fixed at construction; the adapters and every query in this class go through
   * it.
   */
  public final RoomDatabase __db;

  /**
   * Created once and reused by each insert; binds thirteen parameters in the column order of its
   * SQL.
   */
  public final EntityInsertionAdapter<ClassCompany> __insertionAdapterOfClassCompany;

  /**
   * Used only by update; fourteen parameters, because the id fills both the SET list and the WHERE
   * clause.
   */
  public final EntityDeletionOrUpdateAdapter<ClassCompany> __updateAdapterOfClassCompany;

  /**
   * Builds the adapters only; no SQL runs here.
   */
  public CompanyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Uses INSERT OR REPLACE, as CompanyDao's @Insert asks: a row with the same id is replaced.
    this.__insertionAdapterOfClassCompany = new EntityInsertionAdapter<ClassCompany>(__db) {
      @Override
      public String createQuery() {
        // With nullif(?, 0), an id of 0 is stored as NULL, which lets SQLite assign a fresh rowid.
        // Any non-zero id is inserted as given and replaces the row holding it.
        return "INSERT OR REPLACE INTO `Companies` (`date`,`name`,`tagLine`,`email`,`phonenum`,`buildingAddress`,`nationalTaxNumber`,`nationalTaxName`,`postalCode`,`city`,`country`,`logo`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClassCompany value) {
        // date is a primitive and is bound directly; every text field is checked for null first,
        // since bindString does not accept null and a null must go in through bindNull.
        stmt.bindLong(1, value.getDate());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getTagLine() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTagLine());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
        if (value.getPhoneNum() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPhoneNum());
        }
        if (value.getBuildingAddress() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBuildingAddress());
        }
        if (value.getNationalTaxNumber() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNationalTaxNumber());
        }
        if (value.getNationalTaxName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNationalTaxName());
        }
        if (value.getPostalCode() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPostalCode());
        }
        if (value.getCity() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCity());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCountry());
        }
        // logo is stored as text like the other fields, so a missing logo is written as SQL NULL.
        if (value.getLogo() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLogo());
        }
        // Position 13 takes the raw id, which the SQL passes through nullif before storing.
        stmt.bindLong(13, value.getId());
      }
    };
    // Delete adapter: built but never stored
    new EntityDeletionOrUpdateAdapter<ClassCompany>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Companies` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClassCompany value) {
        // Only the key is bound, so deletion through this adapter matches on id alone.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfClassCompany = new EntityDeletionOrUpdateAdapter<ClassCompany>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw from this statement, so update's transaction
        // is not marked successful and is rolled back. The id is assigned its own value, so the
        // key is never changed here.
        return "UPDATE OR ABORT `Companies` SET `date` = ?,`name` = ?,`tagLine` = ?,`email` = ?,`phonenum` = ?,`buildingAddress` = ?,`nationalTaxNumber` = ?,`nationalTaxName` = ?,`postalCode` = ?,`city` = ?,`country` = ?,`logo` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClassCompany value) {
        stmt.bindLong(1, value.getDate());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getTagLine() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTagLine());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
        if (value.getPhoneNum() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPhoneNum());
        }
        if (value.getBuildingAddress() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBuildingAddress());
        }
        if (value.getNationalTaxNumber() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNationalTaxNumber());
        }
        if (value.getNationalTaxName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNationalTaxName());
        }
        if (value.getPostalCode() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPostalCode());
        }
        if (value.getCity() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCity());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCountry());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLogo());
        }
        // Positions 13 and 14 both take the current id: one keeps the key unchanged in SET and the
        // other selects the row in WHERE. If no row has this id, nothing changes and no error is
        // raised.
        stmt.bindLong(13, value.getId());
        stmt.bindLong(14, value.getId());
      }
    };
  }

  @Override
  public ClassCompany getById(int id) {
    // Looks up a single company by key; the int id is widened to a long when bound below.
    final String _sql = "select * from Companies where id = (?)";
    // Pooled query with one bind argument; it is returned to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // This runs before the query so that assertNotSuspendingTransaction() can apply its precondition check to the database
    // before the cursor is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are resolved by name once; a column missing from the result throws here rather
      // than mapping the wrong value.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTagLine = CursorUtil.getColumnIndexOrThrow(_cursor, "tagLine");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phonenum");
      final int _cursorIndexOfBuildingAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingAddress");
      final int _cursorIndexOfNationalTaxNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "nationalTaxNumber");
      final int _cursorIndexOfNationalTaxName = CursorUtil.getColumnIndexOrThrow(_cursor, "nationalTaxName");
      final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ClassCompany _result;
      // Only the first row is read; when no company has this id the method returns null, so
      // callers must handle that.
      if (_cursor.moveToFirst()) {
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
        // Twelve positional values in the order of ClassCompany's constructor; swapping two text
        // columns here would silently swap the fields.
        _result = new ClassCompany(_tmpDate,_tmpName,_tmpTagLine,_tmpEmail,_tmpPhoneNum,_tmpBuildingAddress,_tmpNationalTaxNumber,_tmpNationalTaxName,_tmpPostalCode,_tmpCity,_tmpCountry,_tmpLogo);
        // The id is not a constructor argument, so it is applied after construction.
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on success and on failure, so the cursor is always closed and the pooled query always
      // released.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ClassCompany> getAll() {
    // No filter or ordering, so all companies come back in whatever order SQLite yields them.
    final String _sql = "select * from Companies";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTagLine = CursorUtil.getColumnIndexOrThrow(_cursor, "tagLine");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phonenum");
      final int _cursorIndexOfBuildingAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingAddress");
      final int _cursorIndexOfNationalTaxNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "nationalTaxNumber");
      final int _cursorIndexOfNationalTaxName = CursorUtil.getColumnIndexOrThrow(_cursor, "nationalTaxName");
      final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Pre-sized to the row count; an empty table yields an empty list rather than null.
      final List<ClassCompany> _result = new ArrayList<ClassCompany>(_cursor.getCount());
      // The cursor begins before the first row, so each moveToNext advances one row until none
      // remain.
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
        // Same positional order as getById; both readers must change together if the constructor
        // does.
        _item = new ClassCompany(_tmpDate,_tmpName,_tmpTagLine,_tmpEmail,_tmpPhoneNum,_tmpBuildingAddress,_tmpNationalTaxNumber,_tmpNationalTaxName,_tmpPostalCode,_tmpCity,_tmpCountry,_tmpLogo);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(ClassCompany item) {
    // The insert runs inside a transaction. setTransactionSuccessful() marks it successful, and
    // endTransaction() ends it in finally, so a thrown insert does not mark it successful. The
    // former must stay after the adapter call.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned value comes from the insertion adapter's insertAndReturnId(). Because the id is passed
      // through nullif(?, 0), an item with id 0 gets a database-assigned key.
      long _result = __insertionAdapterOfClassCompany.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ClassCompany item) {
    // The update gets its own transaction; if handle throws, setTransactionSuccessful is skipped
    // and endTransaction undoes the change.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of changed rows is not passed back, so updating an id with no row looks the
      // same to the caller as a real change.
      __updateAdapterOfClassCompany.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
