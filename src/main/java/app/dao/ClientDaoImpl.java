/*
 * Maps rows of the Customers table to ClassClient objects and back for the ClientDao interface, on
 * top of a RoomDatabase handed in by the caller. The constructor builds the statement adapters
 * once, and insert and update reuse them, each inside its own transaction. The three read methods
 * each take a pooled query, resolve every column index by name from the cursor, and rebuild
 * clients through the eleven-value constructor followed by setId. Every method blocks on the
 * caller's thread, and the only state they share is the database handle and the two stored
 * adapters.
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

import com.garrorex.invoicemaker.classes.ClassClient;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ClientDaoImpl implements ClientDao {
  /**
   * Database handle fixed at construction; every query, transaction and adapter in this class runs
   * through it, so all of them see the same connection and transaction state.
   */
  public final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insert call; its statement binds twelve
   * parameters, which must stay in the same order as the column list in its SQL.
   */
  public final EntityInsertionAdapter<ClassClient> __insertionAdapterOfClassClient;

  /**
   * Used only by update; its statement has thirteen parameters because the id is bound once in the
   * SET list and once more in the WHERE clause.
   */
  public final EntityDeletionOrUpdateAdapter<ClassClient> __updateAdapterOfClassClient;

  /**
   * Only builds the adapters and runs no SQL, so creating the DAO does not touch the Customers
   * table.
   */
  public ClientDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Uses INSERT OR REPLACE, as ClientDao's @Insert asks: a row with the same id is replaced.
    this.__insertionAdapterOfClassClient = new EntityInsertionAdapter<ClassClient>(__db) {
      @Override
      public String createQuery() {
        // The last placeholder wraps the id in nullif(?, 0). An id of 0 is stored as NULL so the
        // database assigns the key, while an id of 5, for example, inserts row 5 or replaces the
        // existing row 5. The placeholder positions must match the indices used in bind below.
        return "INSERT OR REPLACE INTO `Customers` (`date`,`name`,`email`,`phonenum`,`companyId`,`buildingAddress`,`nationalTaxNumber`,`nationalTaxName`,`postalCode`,`city`,`country`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClassClient value) {
        // date is a primitive long and is bound directly; each String field below is checked first
        // because bindString does not accept a null value, so a null becomes SQL NULL through
        // bindNull.
        stmt.bindLong(1, value.getDate());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getPhoneNum() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhoneNum());
        }
        // companyId comes from a primitive int, so this adapter never writes NULL into that
        // column.
        stmt.bindLong(5, value.getCompanyId());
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
        // Position 12 receives the raw id; the nullif in the SQL, not this code, turns 0 into
        // NULL.
        stmt.bindLong(12, value.getId());
      }
    };
    // Delete adapter: built but never stored
    new EntityDeletionOrUpdateAdapter<ClassClient>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Customers` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClassClient value) {
        // Only the key is bound, so a delete through this adapter matches on id whatever the other
        // fields hold.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfClassClient = new EntityDeletionOrUpdateAdapter<ClassClient>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation stops this statement and throws, which skips
        // setTransactionSuccessful in update and rolls the change back. The id is written back to
        // itself, so the key never changes through this statement.
        return "UPDATE OR ABORT `Customers` SET `date` = ?,`name` = ?,`email` = ?,`phonenum` = ?,`companyId` = ?,`buildingAddress` = ?,`nationalTaxNumber` = ?,`nationalTaxName` = ?,`postalCode` = ?,`city` = ?,`country` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClassClient value) {
        stmt.bindLong(1, value.getDate());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getPhoneNum() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhoneNum());
        }
        stmt.bindLong(5, value.getCompanyId());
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
        // Positions 12 and 13 both take the current id: the SET keeps the key as it is and the
        // WHERE picks the row. If no row has this id, the statement changes nothing and raises no
        // error.
        stmt.bindLong(12, value.getId());
        stmt.bindLong(13, value.getId());
      }
    };
  }

  @Override
  public List<ClassClient> getAll() {
    // No WHERE or ORDER BY, so every client is returned in whatever order SQLite yields the rows.
    final String _sql = "select * from Customers";
    // Taken from Room's shared query pool with zero bind arguments; release() in the finally block
    // hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The assertNotSuspendingTransaction() check runs before the query is opened.
    __db.assertNotSuspendingTransaction();
    // Runs immediately with no cancellation signal; the returned cursor must be closed by this
    // method, which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name once, before the loop, so they stay valid for every
      // row; a column absent from the result throws here instead of reading the wrong field.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phonenum");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfBuildingAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingAddress");
      final int _cursorIndexOfNationalTaxNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "nationalTaxNumber");
      final int _cursorIndexOfNationalTaxName = CursorUtil.getColumnIndexOrThrow(_cursor, "nationalTaxName");
      final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Pre-sized to the row count; an empty table gives an empty list, never null.
      final List<ClassClient> _result = new ArrayList<ClassClient>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop stops after the last row.
      while (_cursor.moveToNext()) {
        final ClassClient _item;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpName;
        // getString gives null for a NULL column, so nullable text comes back as null rather than
        // as an empty string.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpPhoneNum;
        _tmpPhoneNum = _cursor.getString(_cursorIndexOfPhoneNum);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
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
        // Arguments are positional, so their order must match ClassClient's constructor exactly;
        // the id is not one of them.
        _item = new ClassClient(_tmpDate,_tmpName,_tmpEmail,_tmpPhoneNum,_tmpCompanyId,_tmpBuildingAddress,_tmpNationalTaxNumber,_tmpNationalTaxName,_tmpPostalCode,_tmpCity,_tmpCountry);
        // The id is applied after construction because the constructor takes no id.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both steps run even if building a row throws: the cursor is closed first, then the query
      // goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(ClassClient item) {
    // The single insert gets its own transaction, so a failure inside the adapter leaves the table
    // unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the value produced by the insertion adapter's insertAndReturnId().
      long _result = __insertionAdapterOfClassClient.insertAndReturnId(item);
      // Reached only if the adapter returned normally; if it threw, the transaction is never
      // marked successful and endTransaction rolls it back. The returned key is the row's id, for
      // example 5 when item carried id 5.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ClassClient getById(int id) {
    // Matches on the key column, so at most the first matching row is turned into a client.
    final String _sql = "select * from Customers where id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite argument indices start at 1; the int id is widened to a long for binding.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phonenum");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfBuildingAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingAddress");
      final int _cursorIndexOfNationalTaxNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "nationalTaxNumber");
      final int _cursorIndexOfNationalTaxName = CursorUtil.getColumnIndexOrThrow(_cursor, "nationalTaxName");
      final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ClassClient _result;
      // Only the first row is read. With no matching row the result is null, so callers must check
      // for it before use.
      if (_cursor.moveToFirst()) {
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpPhoneNum;
        _tmpPhoneNum = _cursor.getString(_cursorIndexOfPhoneNum);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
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
        _result = new ClassClient(_tmpDate,_tmpName,_tmpEmail,_tmpPhoneNum,_tmpCompanyId,_tmpBuildingAddress,_tmpNationalTaxNumber,_tmpNationalTaxName,_tmpPostalCode,_tmpCity,_tmpCountry);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(ClassClient item) {
    // The update runs in its own transaction; an OR ABORT failure throws out of handle, skips
    // setTransactionSuccessful, and endTransaction then rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle's count of changed rows is not returned, so an id with no row and a real change
      // look the same to the caller.
      __updateAdapterOfClassClient.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ClassClient> getClientsByCompany(int id) {
    // Filters on companyId, so the parameter named id is a company key, not a client key; a
    // company with no clients yields an empty list.
    final String _sql = "select * from Customers where companyId = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPhoneNum = CursorUtil.getColumnIndexOrThrow(_cursor, "phonenum");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfBuildingAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingAddress");
      final int _cursorIndexOfNationalTaxNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "nationalTaxNumber");
      final int _cursorIndexOfNationalTaxName = CursorUtil.getColumnIndexOrThrow(_cursor, "nationalTaxName");
      final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Same row mapping as getAll and getById; a column added to the table has to be read in all
      // three readers and bound in both adapters.
      final List<ClassClient> _result = new ArrayList<ClassClient>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ClassClient _item;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpPhoneNum;
        _tmpPhoneNum = _cursor.getString(_cursorIndexOfPhoneNum);
        final int _tmpCompanyId;
        _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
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
        // The value order here must match ClassClient's constructor, as in getAll.
        _item = new ClassClient(_tmpDate,_tmpName,_tmpEmail,_tmpPhoneNum,_tmpCompanyId,_tmpBuildingAddress,_tmpNationalTaxNumber,_tmpNationalTaxName,_tmpPostalCode,_tmpCity,_tmpCountry);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Close and release run whether the loop finishes or throws, so no cursor or pooled query is
      // leaked.
      _cursor.close();
      _statement.release();
    }
  }
}
