/*
 * Maps invoice objects to rows of the Invoices table in a Room database and back. Writes go
 * through helpers built once in the constructor: an insertion adapter, an update adapter, and two
 * shared statements for the status change and the delete by id. Each write runs in its own
 * transaction on the database the class holds. Reads run a fixed SQL query, look up every column
 * by name, turn the text columns back into objects through the one shared converter instance,
 * build a new invoice per row and set its id last. Any field a write adapter encodes with the
 * converter is decoded by the matching converter method on read, so both sides must change
 * together.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garrorex.invoicemaker.classes.ClassCurrency;
import com.garrorex.invoicemaker.classes.ClassDiscount;
import com.garrorex.invoicemaker.classes.ClassInvoiceItem;
import com.garrorex.invoicemaker.classes.ClassInvoicePayment;
import com.garrorex.invoicemaker.classes.ClassRoomInvoice;
import com.garrorex.invoicemaker.classes.ClassShipTo;
import com.garrorex.invoicemaker.classes.ClassShipping;
import com.garrorex.invoicemaker.classes.ClassTax;

import app.database.Converters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the invoice DAO with fixed SQL. Every method checks that it is not being called from
 * a suspending transaction before it touches the database. No method keeps a cursor, a pooled
 * query or an acquired statement after it returns.
 */
public final class InvoiceDaoImpl implements InvoiceDao {
  /**
   * Database that the adapters and shared statements are bound to. It also provides the
   * transactions and query calls that every method uses.
   */
  public final RoomDatabase __db;

  /**
   * Writes a whole invoice with INSERT OR REPLACE. Only insert uses it.
   */
  public final EntityInsertionAdapter<ClassRoomInvoice> __insertionAdapterOfClassRoomInvoice;

  /**
   * Rewrites every column of the row whose id equals the invoice's id. Only update uses it.
   */
  public final EntityDeletionOrUpdateAdapter<ClassRoomInvoice> __updateAdapterOfClassRoomInvoice;

  /**
   * One converter instance shared by both write adapters and all list readers. It turns nested
   * objects, lists and the invoice date into strings for storage and back into objects on read.
   */
  public final Converters __converters = new Converters();

  /**
   * Reusable statement behind updateStatus. Acquire hands back the cached compiled statement when
   * it is free, so every acquire must be paired with a release.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  /**
   * Shared statement for the delete by id. Its argument is rebound on every call, so no value from
   * one call carries into the next.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Builds every adapter and statement up front against the given database. The SQL text is only
   * compiled later, when a statement is first acquired, so building this object runs no queries.
   */
  public InvoiceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Adapter behind insert. insertAndReturnId binds the invoice with the bind method below,
    // executes the statement and returns the rowid SQLite reports.
    this.__insertionAdapterOfClassRoomInvoice = new EntityInsertionAdapter<ClassRoomInvoice>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, which lets SQLite assign a new rowid. A
        // nonzero id is inserted as given, and `OR REPLACE` then replaces the row holding it.
        return "INSERT OR REPLACE INTO `Invoices` (`date`,`number`,`color`,`currency`,`currencyformat`,`signature`,`clientSignature`,`logo`,`templateid`,`invoicedate`,`company`,`customer`,`bankDetail`,`term`,`shipping`,`isShipping`,`shipto`,`item`,`tax`,`status`,`paid`,`discount`,`pdf`,`companyId`,`invoiceType`,`estimateTypeOrInvoiceStatus`,`estimateId`,`signatureId`,`clientSignatureId`,`show_previous_balance`,`show_bank_details`,`showNationalTaxNumber`,`greeting`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Fills placeholders 1 to 34 in column order. These indexes must stay aligned with the
      // column list in createQuery; if they drift, values are written into the wrong columns
      // without any error.
      @Override
      public void bind(SupportSQLiteStatement stmt, ClassRoomInvoice value) {
        // Nullable wrapper fields are tested first because bindLong and bindString need a real
        // value. A null would fail when unboxed or bound, so it is stored as SQL NULL instead.
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          // The date field is stored as a plain integer, unlike the invoice date at index 10,
          // which goes through the converter as text.
          stmt.bindLong(1, value.getDate());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumber());
        }
        // The color list is written as converter text. When the converter returns null, the column
        // gets SQL NULL rather than a string.
        final String _tmp = __converters.intListToJson(value.getColor());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // The currency object follows the same pattern: it is converted first, then bound as text
        // or as NULL.
        final String _tmp_1 = __converters.currencyToJson(value.getCurrency());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        if (value.getCurrencyformat() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCurrencyformat());
        }
        if (value.getSignature() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSignature());
        }
        if (value.getClientSignature() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getClientSignature());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLogo());
        }
        if (value.getTemplateid() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTemplateid());
        }
        // The invoice date is serialized by the converter into a string. The readers decode it
        // with jsonToDate, so the two methods must agree on the format.
        final String _tmp_2 = __converters.dateToJson(value.getInvoicedate());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
        // Company, customer, bank detail and term are bound without a null check, so these getters
        // are used as plain numbers on every write.
        stmt.bindLong(11, value.getCompany());
        stmt.bindLong(12, value.getCustomer());
        stmt.bindLong(13, value.getBankDetail());
        stmt.bindLong(14, value.getTerm());
        // Shipping settings and the ship-to address each become one text column, built from the
        // current object on every write.
        final String _tmp_3 = __converters.shippingToJson(value.getShipping());
        if (_tmp_3 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_3);
        }
        // isShipping is bound directly as a number, not mapped from a boolean, and it is read back
        // with getInt.
        stmt.bindLong(16, value.isShipping());
        final String _tmp_4 = __converters.shipToToJson(value.getShipto());
        if (_tmp_4 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_4);
        }
        // The item and tax lists are each stored whole as one text value. Adding or removing one
        // line item rewrites the entire column.
        final String _tmp_5 = __converters.invoiceItemListToJson(value.getItem());
        if (_tmp_5 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_5);
        }
        final String _tmp_6 = __converters.taxListToJson(value.getTax());
        if (_tmp_6 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_6);
        }
        // Three-way mapping for the status flag: null stays NULL, true becomes 1 and false becomes
        // 0. This lets a later read tell an unset flag apart from false.
        final Integer _tmp_7;
        final Boolean _tmp_8 = value.getStatus();
        if (_tmp_8 == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _tmp_8 ? 1 : 0;
        }
        if (_tmp_7 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_7);
        }
        // Payment and discount data are converted to text like the other nested objects. A null
        // from the converter becomes NULL.
        final String _tmp_9 = __converters.paymentToJson(value.getPaid());
        if (_tmp_9 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_9);
        }
        final String _tmp_10 = __converters.discountToJson(value.getDiscount());
        if (_tmp_10 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_10);
        }
        if (value.getPdf() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPdf());
        }
        if (value.getCompanyId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getCompanyId());
        }
        // Type, the status-like value the list queries filter on, the estimate and signature ids
        // and the three display flags are all bound as numbers with no null handling.
        stmt.bindLong(25, value.getInvoiceType());
        stmt.bindLong(26, value.getEstimateTypeOrInvoiceStatus());
        stmt.bindLong(27, value.getEstimateId());
        stmt.bindLong(28, value.getSignatureId());
        stmt.bindLong(29, value.getClientSignatureId());
        stmt.bindLong(30, value.getShow_previous_balance());
        stmt.bindLong(31, value.getShow_bank_details());
        stmt.bindLong(32, value.getShowNationalTaxNumber());
        if (value.getGreeting() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getGreeting());
        }
        // Binding the id at index 34 ties it to the final placeholder. An invoice whose id is
        // still 0, such as a freshly built one, is therefore inserted as a new row.
        stmt.bindLong(34, value.getId());
      }
    };
    // The deletion adapter is built but never kept.
    new EntityDeletionOrUpdateAdapter<ClassRoomInvoice>(__db) {
      @Override
      public String createQuery() {
        // Matches by id alone, so only the invoice's id is bound.
        return "DELETE FROM `Invoices` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClassRoomInvoice value) {
        // Index 1 is the only placeholder in the delete query.
        stmt.bindLong(1, value.getId());
      }
    };
    // Adapter behind update. handle binds the invoice with this bind method and executes the
    // UPDATE once. The count of affected rows it returns is not used by update.
    this.__updateAdapterOfClassRoomInvoice = new EntityDeletionOrUpdateAdapter<ClassRoomInvoice>(__db) {
      @Override
      public String createQuery() {
        // With UPDATE OR ABORT, a constraint failure stops this statement with an error. The error
        // propagates out of update, which then ends its transaction without marking it successful,
        // so the change rolls back.
        return "UPDATE OR ABORT `Invoices` SET `date` = ?,`number` = ?,`color` = ?,`currency` = ?,`currencyformat` = ?,`signature` = ?,`clientSignature` = ?,`logo` = ?,`templateid` = ?,`invoicedate` = ?,`company` = ?,`customer` = ?,`bankDetail` = ?,`term` = ?,`shipping` = ?,`isShipping` = ?,`shipto` = ?,`item` = ?,`tax` = ?,`status` = ?,`paid` = ?,`discount` = ?,`pdf` = ?,`companyId` = ?,`invoiceType` = ?,`estimateTypeOrInvoiceStatus` = ?,`estimateId` = ?,`signatureId` = ?,`clientSignatureId` = ?,`show_previous_balance` = ?,`show_bank_details` = ?,`showNationalTaxNumber` = ?,`greeting` = ?,`id` = ? WHERE `id` = ?";
      }

      // Indexes 1 to 34 follow the SET list in the same order as the insert adapter's bind. Index
      // 35 feeds the WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, ClassRoomInvoice value) {
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getDate());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumber());
        }
        // Each converted field is recomputed from the current object, so every column is
        // overwritten on update, even when its value has not changed.
        final String _tmp = __converters.intListToJson(value.getColor());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1 = __converters.currencyToJson(value.getCurrency());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        if (value.getCurrencyformat() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCurrencyformat());
        }
        if (value.getSignature() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSignature());
        }
        if (value.getClientSignature() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getClientSignature());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLogo());
        }
        if (value.getTemplateid() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getTemplateid());
        }
        final String _tmp_2 = __converters.dateToJson(value.getInvoicedate());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
        // These numeric fields have no NULL form here, the same as on insert.
        stmt.bindLong(11, value.getCompany());
        stmt.bindLong(12, value.getCustomer());
        stmt.bindLong(13, value.getBankDetail());
        stmt.bindLong(14, value.getTerm());
        final String _tmp_3 = __converters.shippingToJson(value.getShipping());
        if (_tmp_3 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_3);
        }
        stmt.bindLong(16, value.isShipping());
        final String _tmp_4 = __converters.shipToToJson(value.getShipto());
        if (_tmp_4 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_4);
        }
        final String _tmp_5 = __converters.invoiceItemListToJson(value.getItem());
        if (_tmp_5 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_5);
        }
        final String _tmp_6 = __converters.taxListToJson(value.getTax());
        if (_tmp_6 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_6);
        }
        // Uses the same null, 1 or 0 mapping as the insert path, so readers decode the status the
        // same way whichever write stored it.
        final Integer _tmp_7;
        final Boolean _tmp_8 = value.getStatus();
        if (_tmp_8 == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _tmp_8 ? 1 : 0;
        }
        if (_tmp_7 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_7);
        }
        final String _tmp_9 = __converters.paymentToJson(value.getPaid());
        if (_tmp_9 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_9);
        }
        final String _tmp_10 = __converters.discountToJson(value.getDiscount());
        if (_tmp_10 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_10);
        }
        if (value.getPdf() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPdf());
        }
        if (value.getCompanyId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getCompanyId());
        }
        stmt.bindLong(25, value.getInvoiceType());
        stmt.bindLong(26, value.getEstimateTypeOrInvoiceStatus());
        stmt.bindLong(27, value.getEstimateId());
        stmt.bindLong(28, value.getSignatureId());
        stmt.bindLong(29, value.getClientSignatureId());
        stmt.bindLong(30, value.getShow_previous_balance());
        stmt.bindLong(31, value.getShow_bank_details());
        stmt.bindLong(32, value.getShowNationalTaxNumber());
        if (value.getGreeting() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getGreeting());
        }
        // The id is bound twice. At 34 it sets id to its current value, and at 35 it selects the
        // row. An id with no matching row, such as 0, updates nothing and raises no error.
        stmt.bindLong(34, value.getId());
        stmt.bindLong(35, value.getId());
      }
    };
    // Statement behind updateStatus. It sets estimateTypeOrInvoiceStatus to the fixed value 2 for
    // one id and leaves every other column alone.
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The lists select status 0 or 1 only (getAllUnpaid, getAllDrafts, getAllEstimates,
        // getAllInvoices, invoicesForClient). A row set to 2 here drops out of all of them but
        // still appears in getAll and getInvoicesByCompany.
        final String _query = "UPDATE Invoices SET estimateTypeOrInvoiceStatus = 2 WHERE id = ?";
        return _query;
      }
    };
    // The delete-by-id statement, used by `deleteById`.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The parenthesised placeholder is an ordinary single-value comparison, with exactly one
        // bound argument.
        final String _query = "DELETE FROM Invoices where id = (?)";
        return _query;
      }
    };
  }

  /**
   * Runs the insertion in its own transaction and returns the rowid of the written row. If the
   * insert throws, setTransactionSuccessful is skipped and endTransaction rolls the work back.
   */
  @Override
  public long insert(final ClassRoomInvoice invoice) {
    // Throws instead of running the write when called from inside a suspending transaction of this
    // database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // For an invoice with id 0, the returned value is the id SQLite just assigned. The object
      // passed in does not receive that id unless the caller copies it back.
      long _result = __insertionAdapterOfClassRoomInvoice.insertAndReturnId(invoice);
      // Marks the work for commit. It must run after the write and before endTransaction for the
      // change to persist.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and on failure alike, committing or rolling back, so no transaction is
      // left open by this method.
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row that has the same id as the given invoice, inside one transaction.
   * Nothing is inserted when no row matches.
   */
  @Override
  public void update(final ClassRoomInvoice invoice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds 35 values and executes once. A failure skips setTransactionSuccessful, so the
      // finally block rolls back.
      __updateAdapterOfClassRoomInvoice.handle(invoice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds the id before the transaction begins, executes the bound statement inside it, and
   * releases the statement only after the transaction has ended.
   */
  @Override
  public void updateStatus(final long id) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. The finally block returns it with release even when the
    // update fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    int _argIndex = 1;
    // Index 1 is the only placeholder. It is rebound on every call, so the previous call's id is
    // replaced.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of changed rows, for example 0 for an unknown id,
      // but the value is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the statement to the shared slot so the next updateStatus call can reuse it.
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  /**
   * Deletes the row with this id; an unknown id deletes nothing. Same acquire/release pattern as
   * `updateStatus`.
   */
  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared delete statement. The finally block hands it back after the transaction
    // ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // After a commit, the row is gone from every read in this class, including getAll, countById
      // and the two count methods.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Lists rows with invoiceType 2 and estimateTypeOrInvoiceStatus 1, which is the status-1 half of
   * getAllEstimates. There is no ORDER BY, so the list order is whatever SQLite returns.
   */
  @Override
  public List<ClassRoomInvoice> getAllUnpaid() {
    final String _sql = "select * from Invoices where invoiceType = 2 AND estimateTypeOrInvoiceStatus = 1";
    // Borrows a pooled query object sized for zero bound arguments. The finally block returns it
    // to the pool after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The guard runs before the query so that a call from a suspending transaction throws before
    // any cursor is opened.
    __db.assertNotSuspendingTransaction();
    // The false flag asks for the cursor as returned rather than a copied one, and null means
    // there is no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws here
      // rather than reading the wrong value later, so the reads do not depend on the table's
      // column order.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfCurrencyformat = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyformat");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfClientSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignature");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfTemplateid = CursorUtil.getColumnIndexOrThrow(_cursor, "templateid");
      final int _cursorIndexOfInvoicedate = CursorUtil.getColumnIndexOrThrow(_cursor, "invoicedate");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
      final int _cursorIndexOfBankDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "bankDetail");
      final int _cursorIndexOfTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
      final int _cursorIndexOfShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping");
      final int _cursorIndexOfIsShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "isShipping");
      final int _cursorIndexOfShipto = CursorUtil.getColumnIndexOrThrow(_cursor, "shipto");
      final int _cursorIndexOfItem = CursorUtil.getColumnIndexOrThrow(_cursor, "item");
      final int _cursorIndexOfTax = CursorUtil.getColumnIndexOrThrow(_cursor, "tax");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "paid");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      final int _cursorIndexOfPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfInvoiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "invoiceType");
      final int _cursorIndexOfEstimateTypeOrInvoiceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateTypeOrInvoiceStatus");
      final int _cursorIndexOfEstimateId = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateId");
      final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureId");
      final int _cursorIndexOfClientSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignatureId");
      final int _cursorIndexOfShowPreviousBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "show_previous_balance");
      final int _cursorIndexOfShowBankDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "show_bank_details");
      final int _cursorIndexOfShowNationalTaxNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "showNationalTaxNumber");
      final int _cursorIndexOfGreeting = CursorUtil.getColumnIndexOrThrow(_cursor, "greeting");
      // The id column is located like the others, even though it is applied through setId rather
      // than passed to the constructor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Presized to the cursor's row count. An empty result gives an empty list, never null.
      final List<ClassRoomInvoice> _result = new ArrayList<ClassRoomInvoice>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop body runs once per row and not at all
      // on an empty cursor.
      while(_cursor.moveToNext()) {
        final ClassRoomInvoice _item;
        final Long _tmpDate;
        // Nullable numeric columns are checked with isNull first, because getLong alone would turn
        // NULL into 0 and lose the difference.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        }
        final String _tmpNumber;
        // Text columns need no null check, because getString returns null for a NULL column.
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final ArrayList<Integer> _tmpColor;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfColor);
        // The stored text is passed to the converter exactly as read, including null. What comes
        // back for null or malformed text depends on Converters.
        _tmpColor = __converters.jsonToIntList(_tmp);
        final ClassCurrency _tmpCurrency;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCurrency);
        // Currency is decoded by the counterpart of the converter used at bind index 4.
        _tmpCurrency = __converters.jsonToCurrency(_tmp_1);
        final Integer _tmpCurrencyformat;
        // currencyformat and templateid keep NULL as null, matching how the write adapters store a
        // null Integer.
        if (_cursor.isNull(_cursorIndexOfCurrencyformat)) {
          _tmpCurrencyformat = null;
        } else {
          _tmpCurrencyformat = _cursor.getInt(_cursorIndexOfCurrencyformat);
        }
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        final String _tmpClientSignature;
        _tmpClientSignature = _cursor.getString(_cursorIndexOfClientSignature);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final Integer _tmpTemplateid;
        if (_cursor.isNull(_cursorIndexOfTemplateid)) {
          _tmpTemplateid = null;
        } else {
          _tmpTemplateid = _cursor.getInt(_cursorIndexOfTemplateid);
        }
        final Date _tmpInvoicedate;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfInvoicedate);
        // The invoice date comes back from text through jsonToDate, whereas the date column above
        // is read directly as a long.
        _tmpInvoicedate = __converters.jsonToDate(_tmp_2);
        final int _tmpCompany;
        // Company, customer, bank detail and term are read with getInt and have no null branch. A
        // NULL stored there would read as 0.
        _tmpCompany = _cursor.getInt(_cursorIndexOfCompany);
        final int _tmpCustomer;
        _tmpCustomer = _cursor.getInt(_cursorIndexOfCustomer);
        final int _tmpBankDetail;
        _tmpBankDetail = _cursor.getInt(_cursorIndexOfBankDetail);
        final int _tmpTerm;
        _tmpTerm = _cursor.getInt(_cursorIndexOfTerm);
        final ClassShipping _tmpShipping;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfShipping);
        // The shipping and ship-to columns are each decoded into a whole object per row.
        _tmpShipping = __converters.jsonToShipping(_tmp_3);
        final int _tmpIsShipping;
        // isShipping stays an int here, mirroring the direct number written by the adapters.
        _tmpIsShipping = _cursor.getInt(_cursorIndexOfIsShipping);
        final ClassShipTo _tmpShipto;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfShipto);
        _tmpShipto = __converters.jsonToShipTo(_tmp_4);
        final ArrayList<ClassInvoiceItem> _tmpItem;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfItem);
        _tmpItem = __converters.jsonToInvoiceItemList(_tmp_5);
        final ArrayList<ClassTax> _tmpTax;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTax);
        _tmpTax = __converters.jsonToTaxList(_tmp_6);
        final Boolean _tmpStatus;
        final Integer _tmp_7;
        // Status goes through two steps: first NULL or an int, then null or a boolean.
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_tmp_7 == null) {
          _tmpStatus = null;
        } else {
          // Any nonzero stored value reads as true, so both 1 and 5 become true. 0 reads as false,
          // and NULL stays null.
          _tmpStatus = _tmp_7 != 0;
        }
        final ClassInvoicePayment _tmpPaid;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfPaid);
        // Payment and discount are decoded from their text columns with the matching converter
        // methods.
        _tmpPaid = __converters.jsonToPayment(_tmp_8);
        final ClassDiscount _tmpDiscount;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfDiscount);
        _tmpDiscount = __converters.jsonToDiscount(_tmp_9);
        final String _tmpPdf;
        _tmpPdf = _cursor.getString(_cursorIndexOfPdf);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final int _tmpInvoiceType;
        _tmpInvoiceType = _cursor.getInt(_cursorIndexOfInvoiceType);
        final int _tmpEstimateTypeOrInvoiceStatus;
        // This is the same column the WHERE clause tested, so in this method it is always 1 on
        // every returned item.
        _tmpEstimateTypeOrInvoiceStatus = _cursor.getInt(_cursorIndexOfEstimateTypeOrInvoiceStatus);
        final int _tmpEstimateId;
        _tmpEstimateId = _cursor.getInt(_cursorIndexOfEstimateId);
        final int _tmpSignatureId;
        _tmpSignatureId = _cursor.getInt(_cursorIndexOfSignatureId);
        final int _tmpClientSignatureId;
        _tmpClientSignatureId = _cursor.getInt(_cursorIndexOfClientSignatureId);
        final int _tmpShow_previous_balance;
        _tmpShow_previous_balance = _cursor.getInt(_cursorIndexOfShowPreviousBalance);
        final int _tmpShow_bank_details;
        _tmpShow_bank_details = _cursor.getInt(_cursorIndexOfShowBankDetails);
        final int _tmpShowNationalTaxNumber;
        _tmpShowNationalTaxNumber = _cursor.getInt(_cursorIndexOfShowNationalTaxNumber);
        final String _tmpGreeting;
        _tmpGreeting = _cursor.getString(_cursorIndexOfGreeting);
        // The constructor takes 33 values in column order, without the id. The argument order must
        // match the constructor's parameter order.
        _item = new ClassRoomInvoice(_tmpDate,_tmpNumber,_tmpColor,_tmpCurrency,_tmpCurrencyformat,_tmpSignature,_tmpClientSignature,_tmpLogo,_tmpTemplateid,_tmpInvoicedate,_tmpCompany,_tmpCustomer,_tmpBankDetail,_tmpTerm,_tmpShipping,_tmpIsShipping,_tmpShipto,_tmpItem,_tmpTax,_tmpStatus,_tmpPaid,_tmpDiscount,_tmpPdf,_tmpCompanyId,_tmpInvoiceType,_tmpEstimateTypeOrInvoiceStatus,_tmpEstimateId,_tmpSignatureId,_tmpClientSignatureId,_tmpShow_previous_balance,_tmpShow_bank_details,_tmpShowNationalTaxNumber,_tmpGreeting);
        // The id is read as an int and applied after construction, because it is not among the
        // constructor arguments.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      // Returns inside try, so the finally block still closes the cursor and releases the query
      // before the caller gets the list.
      return _result;
    } finally {
      // The cursor is closed first, then the pooled query is released. This runs on every path,
      // including a throw from a converter.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same row mapping as getAllInvoices, narrowed to one company and one customer. The com
   * and customerId arguments fill the two placeholders in that order.
   */
  @Override
  public List<ClassRoomInvoice> invoicesForClient(int com, int customerId) {
    // The rows must have invoiceType 1, status 1 and match both ids. A match on only the company
    // or only the customer is not returned.
    final String _sql = "select * from Invoices where invoiceType = 1 AND estimateTypeOrInvoiceStatus = 1 AND company = ? AND customer = ?";
    // The 2 passed to acquire is the number of bound arguments. It must equal the number of
    // placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The int arguments widen to long for binding without changing their value. Index 1 is the
    // company and index 2 is the customer.
    _statement.bindLong(_argIndex, com);
    _argIndex = 2;
    _statement.bindLong(_argIndex, customerId);
    // The check runs after binding but before any database access.
    __db.assertNotSuspendingTransaction();
    // The query runs with its two bound values. The cursor is read without copying and without
    // cancellation support.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looks up the columns by name as in getAllUnpaid. The lookups run even when no row matches.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfCurrencyformat = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyformat");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfClientSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignature");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfTemplateid = CursorUtil.getColumnIndexOrThrow(_cursor, "templateid");
      final int _cursorIndexOfInvoicedate = CursorUtil.getColumnIndexOrThrow(_cursor, "invoicedate");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
      final int _cursorIndexOfBankDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "bankDetail");
      final int _cursorIndexOfTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
      final int _cursorIndexOfShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping");
      final int _cursorIndexOfIsShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "isShipping");
      final int _cursorIndexOfShipto = CursorUtil.getColumnIndexOrThrow(_cursor, "shipto");
      final int _cursorIndexOfItem = CursorUtil.getColumnIndexOrThrow(_cursor, "item");
      final int _cursorIndexOfTax = CursorUtil.getColumnIndexOrThrow(_cursor, "tax");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "paid");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      final int _cursorIndexOfPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfInvoiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "invoiceType");
      final int _cursorIndexOfEstimateTypeOrInvoiceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateTypeOrInvoiceStatus");
      final int _cursorIndexOfEstimateId = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateId");
      final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureId");
      final int _cursorIndexOfClientSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignatureId");
      final int _cursorIndexOfShowPreviousBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "show_previous_balance");
      final int _cursorIndexOfShowBankDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "show_bank_details");
      final int _cursorIndexOfShowNationalTaxNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "showNationalTaxNumber");
      final int _cursorIndexOfGreeting = CursorUtil.getColumnIndexOrThrow(_cursor, "greeting");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // If no invoice matches this client, the list is empty and the loop never runs.
      final List<ClassRoomInvoice> _result = new ArrayList<ClassRoomInvoice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ClassRoomInvoice _item;
        final Long _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          // Same NULL-preserving read for the date column as in the other list methods.
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        }
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final ArrayList<Integer> _tmpColor;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfColor);
        // The color list is rebuilt from its stored text by the converter.
        _tmpColor = __converters.jsonToIntList(_tmp);
        final ClassCurrency _tmpCurrency;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCurrency);
        _tmpCurrency = __converters.jsonToCurrency(_tmp_1);
        final Integer _tmpCurrencyformat;
        // NULL in currencyformat comes back as null, not 0.
        if (_cursor.isNull(_cursorIndexOfCurrencyformat)) {
          _tmpCurrencyformat = null;
        } else {
          _tmpCurrencyformat = _cursor.getInt(_cursorIndexOfCurrencyformat);
        }
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        final String _tmpClientSignature;
        _tmpClientSignature = _cursor.getString(_cursorIndexOfClientSignature);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final Integer _tmpTemplateid;
        if (_cursor.isNull(_cursorIndexOfTemplateid)) {
          _tmpTemplateid = null;
        } else {
          _tmpTemplateid = _cursor.getInt(_cursorIndexOfTemplateid);
        }
        final Date _tmpInvoicedate;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfInvoicedate);
        // The invoice date is decoded from text here and in every other list reader.
        _tmpInvoicedate = __converters.jsonToDate(_tmp_2);
        final int _tmpCompany;
        // In this method the company and customer values always equal the two bound arguments,
        // since the WHERE clause required them.
        _tmpCompany = _cursor.getInt(_cursorIndexOfCompany);
        final int _tmpCustomer;
        _tmpCustomer = _cursor.getInt(_cursorIndexOfCustomer);
        final int _tmpBankDetail;
        _tmpBankDetail = _cursor.getInt(_cursorIndexOfBankDetail);
        final int _tmpTerm;
        _tmpTerm = _cursor.getInt(_cursorIndexOfTerm);
        final ClassShipping _tmpShipping;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfShipping);
        _tmpShipping = __converters.jsonToShipping(_tmp_3);
        final int _tmpIsShipping;
        _tmpIsShipping = _cursor.getInt(_cursorIndexOfIsShipping);
        final ClassShipTo _tmpShipto;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfShipto);
        _tmpShipto = __converters.jsonToShipTo(_tmp_4);
        final ArrayList<ClassInvoiceItem> _tmpItem;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfItem);
        // Items and taxes are rebuilt as new lists for each row, so changing them does not touch
        // the stored row until update is called.
        _tmpItem = __converters.jsonToInvoiceItemList(_tmp_5);
        final ArrayList<ClassTax> _tmpTax;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTax);
        _tmpTax = __converters.jsonToTaxList(_tmp_6);
        final Boolean _tmpStatus;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_tmp_7 == null) {
          _tmpStatus = null;
        } else {
          // Nonzero means true, zero means false, and NULL means null, as in every reader here.
          _tmpStatus = _tmp_7 != 0;
        }
        final ClassInvoicePayment _tmpPaid;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfPaid);
        // The payment text is decoded with the counterpart of the converter at bind index 21.
        _tmpPaid = __converters.jsonToPayment(_tmp_8);
        final ClassDiscount _tmpDiscount;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfDiscount);
        _tmpDiscount = __converters.jsonToDiscount(_tmp_9);
        final String _tmpPdf;
        _tmpPdf = _cursor.getString(_cursorIndexOfPdf);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final int _tmpInvoiceType;
        // In this method the type and status values are always 1, because of the WHERE clause.
        _tmpInvoiceType = _cursor.getInt(_cursorIndexOfInvoiceType);
        final int _tmpEstimateTypeOrInvoiceStatus;
        _tmpEstimateTypeOrInvoiceStatus = _cursor.getInt(_cursorIndexOfEstimateTypeOrInvoiceStatus);
        final int _tmpEstimateId;
        _tmpEstimateId = _cursor.getInt(_cursorIndexOfEstimateId);
        final int _tmpSignatureId;
        _tmpSignatureId = _cursor.getInt(_cursorIndexOfSignatureId);
        final int _tmpClientSignatureId;
        _tmpClientSignatureId = _cursor.getInt(_cursorIndexOfClientSignatureId);
        final int _tmpShow_previous_balance;
        _tmpShow_previous_balance = _cursor.getInt(_cursorIndexOfShowPreviousBalance);
        final int _tmpShow_bank_details;
        _tmpShow_bank_details = _cursor.getInt(_cursorIndexOfShowBankDetails);
        final int _tmpShowNationalTaxNumber;
        _tmpShowNationalTaxNumber = _cursor.getInt(_cursorIndexOfShowNationalTaxNumber);
        final String _tmpGreeting;
        _tmpGreeting = _cursor.getString(_cursorIndexOfGreeting);
        // Builds the invoice from the 33 non-id values in the constructor's parameter order.
        _item = new ClassRoomInvoice(_tmpDate,_tmpNumber,_tmpColor,_tmpCurrency,_tmpCurrencyformat,_tmpSignature,_tmpClientSignature,_tmpLogo,_tmpTemplateid,_tmpInvoicedate,_tmpCompany,_tmpCustomer,_tmpBankDetail,_tmpTerm,_tmpShipping,_tmpIsShipping,_tmpShipto,_tmpItem,_tmpTax,_tmpStatus,_tmpPaid,_tmpDiscount,_tmpPdf,_tmpCompanyId,_tmpInvoiceType,_tmpEstimateTypeOrInvoiceStatus,_tmpEstimateId,_tmpSignatureId,_tmpClientSignatureId,_tmpShow_previous_balance,_tmpShow_bank_details,_tmpShowNationalTaxNumber,_tmpGreeting);
        // The id comes last, through setId.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      // The list holds one new object per matching row, in the order SQLite returned them.
      return _result;
    } finally {
      // Cleanup is the same as in every list reader: close the cursor, then release the pooled
      // query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row for the company, whatever its invoiceType or status, including rows set to
   * status 2 by updateStatus.
   */
  @Override
  public List<ClassRoomInvoice> getInvoicesByCompany(int com) {
    // The only filter is the company column, so estimates, drafts and invoices are all included.
    final String _sql = "select * from Invoices where company = ?";
    // Acquires a pooled query sized for the one company argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The company id is bound to the single placeholder.
    _statement.bindLong(_argIndex, com);
    __db.assertNotSuspendingTransaction();
    // Runs the filtered query. Without an ORDER BY, the row order is not fixed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved before any row is read. A table without one of these columns
      // throws on this line or one of the following lookups.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfCurrencyformat = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyformat");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfClientSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignature");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfTemplateid = CursorUtil.getColumnIndexOrThrow(_cursor, "templateid");
      final int _cursorIndexOfInvoicedate = CursorUtil.getColumnIndexOrThrow(_cursor, "invoicedate");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
      final int _cursorIndexOfBankDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "bankDetail");
      final int _cursorIndexOfTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
      final int _cursorIndexOfShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping");
      final int _cursorIndexOfIsShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "isShipping");
      final int _cursorIndexOfShipto = CursorUtil.getColumnIndexOrThrow(_cursor, "shipto");
      final int _cursorIndexOfItem = CursorUtil.getColumnIndexOrThrow(_cursor, "item");
      final int _cursorIndexOfTax = CursorUtil.getColumnIndexOrThrow(_cursor, "tax");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "paid");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      final int _cursorIndexOfPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfInvoiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "invoiceType");
      final int _cursorIndexOfEstimateTypeOrInvoiceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateTypeOrInvoiceStatus");
      final int _cursorIndexOfEstimateId = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateId");
      final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureId");
      final int _cursorIndexOfClientSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignatureId");
      final int _cursorIndexOfShowPreviousBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "show_previous_balance");
      final int _cursorIndexOfShowBankDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "show_bank_details");
      final int _cursorIndexOfShowNationalTaxNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "showNationalTaxNumber");
      final int _cursorIndexOfGreeting = CursorUtil.getColumnIndexOrThrow(_cursor, "greeting");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Presized to the number of this company's rows. A company with no rows gives an empty list.
      final List<ClassRoomInvoice> _result = new ArrayList<ClassRoomInvoice>(_cursor.getCount());
      // One invoice is built per row, in cursor order.
      while(_cursor.moveToNext()) {
        final ClassRoomInvoice _item;
        final Long _tmpDate;
        // The date stays null when its column is NULL.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        }
        final String _tmpNumber;
        // The number, signatures, logo, pdf, companyId and greeting are read as text, and a NULL
        // in any of them becomes null.
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final ArrayList<Integer> _tmpColor;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfColor);
        // The color text is decoded by the converter.
        _tmpColor = __converters.jsonToIntList(_tmp);
        final ClassCurrency _tmpCurrency;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCurrency);
        _tmpCurrency = __converters.jsonToCurrency(_tmp_1);
        final Integer _tmpCurrencyformat;
        if (_cursor.isNull(_cursorIndexOfCurrencyformat)) {
          _tmpCurrencyformat = null;
        } else {
          _tmpCurrencyformat = _cursor.getInt(_cursorIndexOfCurrencyformat);
        }
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        final String _tmpClientSignature;
        _tmpClientSignature = _cursor.getString(_cursorIndexOfClientSignature);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final Integer _tmpTemplateid;
        // templateid uses the same nullable Integer read as currencyformat.
        if (_cursor.isNull(_cursorIndexOfTemplateid)) {
          _tmpTemplateid = null;
        } else {
          _tmpTemplateid = _cursor.getInt(_cursorIndexOfTemplateid);
        }
        final Date _tmpInvoicedate;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfInvoicedate);
        // Decoding the invoice date is left entirely to the converter.
        _tmpInvoicedate = __converters.jsonToDate(_tmp_2);
        final int _tmpCompany;
        _tmpCompany = _cursor.getInt(_cursorIndexOfCompany);
        final int _tmpCustomer;
        _tmpCustomer = _cursor.getInt(_cursorIndexOfCustomer);
        final int _tmpBankDetail;
        _tmpBankDetail = _cursor.getInt(_cursorIndexOfBankDetail);
        final int _tmpTerm;
        _tmpTerm = _cursor.getInt(_cursorIndexOfTerm);
        final ClassShipping _tmpShipping;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfShipping);
        _tmpShipping = __converters.jsonToShipping(_tmp_3);
        final int _tmpIsShipping;
        // isShipping is read as the int the write adapters stored.
        _tmpIsShipping = _cursor.getInt(_cursorIndexOfIsShipping);
        final ClassShipTo _tmpShipto;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfShipto);
        _tmpShipto = __converters.jsonToShipTo(_tmp_4);
        final ArrayList<ClassInvoiceItem> _tmpItem;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfItem);
        _tmpItem = __converters.jsonToInvoiceItemList(_tmp_5);
        final ArrayList<ClassTax> _tmpTax;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTax);
        _tmpTax = __converters.jsonToTaxList(_tmp_6);
        final Boolean _tmpStatus;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_tmp_7 == null) {
          _tmpStatus = null;
        } else {
          // A stored value of 1 reads as true and 0 as false. A NULL status stays null.
          _tmpStatus = _tmp_7 != 0;
        }
        final ClassInvoicePayment _tmpPaid;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfPaid);
        _tmpPaid = __converters.jsonToPayment(_tmp_8);
        final ClassDiscount _tmpDiscount;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfDiscount);
        // The discount is decoded from its text column.
        _tmpDiscount = __converters.jsonToDiscount(_tmp_9);
        final String _tmpPdf;
        _tmpPdf = _cursor.getString(_cursorIndexOfPdf);
        final String _tmpCompanyId;
        // This field is not filtered here, so its value can be 0, 1, 2 or any other stored number.
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final int _tmpInvoiceType;
        _tmpInvoiceType = _cursor.getInt(_cursorIndexOfInvoiceType);
        final int _tmpEstimateTypeOrInvoiceStatus;
        _tmpEstimateTypeOrInvoiceStatus = _cursor.getInt(_cursorIndexOfEstimateTypeOrInvoiceStatus);
        final int _tmpEstimateId;
        _tmpEstimateId = _cursor.getInt(_cursorIndexOfEstimateId);
        final int _tmpSignatureId;
        _tmpSignatureId = _cursor.getInt(_cursorIndexOfSignatureId);
        final int _tmpClientSignatureId;
        _tmpClientSignatureId = _cursor.getInt(_cursorIndexOfClientSignatureId);
        final int _tmpShow_previous_balance;
        _tmpShow_previous_balance = _cursor.getInt(_cursorIndexOfShowPreviousBalance);
        final int _tmpShow_bank_details;
        _tmpShow_bank_details = _cursor.getInt(_cursorIndexOfShowBankDetails);
        final int _tmpShowNationalTaxNumber;
        _tmpShowNationalTaxNumber = _cursor.getInt(_cursorIndexOfShowNationalTaxNumber);
        final String _tmpGreeting;
        _tmpGreeting = _cursor.getString(_cursorIndexOfGreeting);
        // Builds the invoice from the values read above, without the id.
        _item = new ClassRoomInvoice(_tmpDate,_tmpNumber,_tmpColor,_tmpCurrency,_tmpCurrencyformat,_tmpSignature,_tmpClientSignature,_tmpLogo,_tmpTemplateid,_tmpInvoicedate,_tmpCompany,_tmpCustomer,_tmpBankDetail,_tmpTerm,_tmpShipping,_tmpIsShipping,_tmpShipto,_tmpItem,_tmpTax,_tmpStatus,_tmpPaid,_tmpDiscount,_tmpPdf,_tmpCompanyId,_tmpInvoiceType,_tmpEstimateTypeOrInvoiceStatus,_tmpEstimateId,_tmpSignatureId,_tmpClientSignatureId,_tmpShow_previous_balance,_tmpShow_bank_details,_tmpShowNationalTaxNumber,_tmpGreeting);
        // The id is applied after construction.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      // Returns the filled list. The finally block still runs before the caller receives it.
      return _result;
    } finally {
      // Closes the cursor, then returns the query object to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists rows with invoiceType 1 and status 1. invoicesForClient applies the same filter plus the
   * company and customer.
   */
  @Override
  public List<ClassRoomInvoice> getAllInvoices() {
    // A row moved to status 2 by updateStatus no longer appears here.
    final String _sql = "select * from Invoices where invoiceType = 1 AND estimateTypeOrInvoiceStatus = 1";
    // Acquires a pooled query with no bound arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name up front, as in the other full-row readers.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfCurrencyformat = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyformat");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfClientSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignature");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfTemplateid = CursorUtil.getColumnIndexOrThrow(_cursor, "templateid");
      final int _cursorIndexOfInvoicedate = CursorUtil.getColumnIndexOrThrow(_cursor, "invoicedate");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
      final int _cursorIndexOfBankDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "bankDetail");
      final int _cursorIndexOfTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
      final int _cursorIndexOfShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping");
      final int _cursorIndexOfIsShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "isShipping");
      final int _cursorIndexOfShipto = CursorUtil.getColumnIndexOrThrow(_cursor, "shipto");
      final int _cursorIndexOfItem = CursorUtil.getColumnIndexOrThrow(_cursor, "item");
      final int _cursorIndexOfTax = CursorUtil.getColumnIndexOrThrow(_cursor, "tax");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "paid");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      final int _cursorIndexOfPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfInvoiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "invoiceType");
      final int _cursorIndexOfEstimateTypeOrInvoiceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateTypeOrInvoiceStatus");
      final int _cursorIndexOfEstimateId = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateId");
      final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureId");
      final int _cursorIndexOfClientSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignatureId");
      final int _cursorIndexOfShowPreviousBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "show_previous_balance");
      final int _cursorIndexOfShowBankDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "show_bank_details");
      final int _cursorIndexOfShowNationalTaxNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "showNationalTaxNumber");
      final int _cursorIndexOfGreeting = CursorUtil.getColumnIndexOrThrow(_cursor, "greeting");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Presized to the row count. An empty table gives an empty list.
      final List<ClassRoomInvoice> _result = new ArrayList<ClassRoomInvoice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ClassRoomInvoice _item;
        final Long _tmpDate;
        // NULL-preserving read of the date column.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        }
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final ArrayList<Integer> _tmpColor;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfColor);
        // The colors are decoded from text by the converter.
        _tmpColor = __converters.jsonToIntList(_tmp);
        final ClassCurrency _tmpCurrency;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCurrency);
        // The currency object is rebuilt by the converter.
        _tmpCurrency = __converters.jsonToCurrency(_tmp_1);
        final Integer _tmpCurrencyformat;
        if (_cursor.isNull(_cursorIndexOfCurrencyformat)) {
          _tmpCurrencyformat = null;
        } else {
          _tmpCurrencyformat = _cursor.getInt(_cursorIndexOfCurrencyformat);
        }
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        final String _tmpClientSignature;
        _tmpClientSignature = _cursor.getString(_cursorIndexOfClientSignature);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final Integer _tmpTemplateid;
        if (_cursor.isNull(_cursorIndexOfTemplateid)) {
          _tmpTemplateid = null;
        } else {
          _tmpTemplateid = _cursor.getInt(_cursorIndexOfTemplateid);
        }
        final Date _tmpInvoicedate;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfInvoicedate);
        _tmpInvoicedate = __converters.jsonToDate(_tmp_2);
        final int _tmpCompany;
        _tmpCompany = _cursor.getInt(_cursorIndexOfCompany);
        final int _tmpCustomer;
        _tmpCustomer = _cursor.getInt(_cursorIndexOfCustomer);
        final int _tmpBankDetail;
        _tmpBankDetail = _cursor.getInt(_cursorIndexOfBankDetail);
        final int _tmpTerm;
        _tmpTerm = _cursor.getInt(_cursorIndexOfTerm);
        final ClassShipping _tmpShipping;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfShipping);
        // Shipping comes back as an object decoded from its text column.
        _tmpShipping = __converters.jsonToShipping(_tmp_3);
        final int _tmpIsShipping;
        _tmpIsShipping = _cursor.getInt(_cursorIndexOfIsShipping);
        final ClassShipTo _tmpShipto;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfShipto);
        _tmpShipto = __converters.jsonToShipTo(_tmp_4);
        final ArrayList<ClassInvoiceItem> _tmpItem;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfItem);
        _tmpItem = __converters.jsonToInvoiceItemList(_tmp_5);
        final ArrayList<ClassTax> _tmpTax;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTax);
        _tmpTax = __converters.jsonToTaxList(_tmp_6);
        final Boolean _tmpStatus;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_tmp_7 == null) {
          _tmpStatus = null;
        } else {
          // The status flag is mapped to true, false or null.
          _tmpStatus = _tmp_7 != 0;
        }
        final ClassInvoicePayment _tmpPaid;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfPaid);
        _tmpPaid = __converters.jsonToPayment(_tmp_8);
        final ClassDiscount _tmpDiscount;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfDiscount);
        _tmpDiscount = __converters.jsonToDiscount(_tmp_9);
        final String _tmpPdf;
        _tmpPdf = _cursor.getString(_cursorIndexOfPdf);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final int _tmpInvoiceType;
        _tmpInvoiceType = _cursor.getInt(_cursorIndexOfInvoiceType);
        final int _tmpEstimateTypeOrInvoiceStatus;
        _tmpEstimateTypeOrInvoiceStatus = _cursor.getInt(_cursorIndexOfEstimateTypeOrInvoiceStatus);
        final int _tmpEstimateId;
        _tmpEstimateId = _cursor.getInt(_cursorIndexOfEstimateId);
        final int _tmpSignatureId;
        _tmpSignatureId = _cursor.getInt(_cursorIndexOfSignatureId);
        final int _tmpClientSignatureId;
        _tmpClientSignatureId = _cursor.getInt(_cursorIndexOfClientSignatureId);
        final int _tmpShow_previous_balance;
        _tmpShow_previous_balance = _cursor.getInt(_cursorIndexOfShowPreviousBalance);
        final int _tmpShow_bank_details;
        _tmpShow_bank_details = _cursor.getInt(_cursorIndexOfShowBankDetails);
        final int _tmpShowNationalTaxNumber;
        _tmpShowNationalTaxNumber = _cursor.getInt(_cursorIndexOfShowNationalTaxNumber);
        final String _tmpGreeting;
        _tmpGreeting = _cursor.getString(_cursorIndexOfGreeting);
        // The constructor gets the 33 non-id values in the same order as in the other readers.
        _item = new ClassRoomInvoice(_tmpDate,_tmpNumber,_tmpColor,_tmpCurrency,_tmpCurrencyformat,_tmpSignature,_tmpClientSignature,_tmpLogo,_tmpTemplateid,_tmpInvoicedate,_tmpCompany,_tmpCustomer,_tmpBankDetail,_tmpTerm,_tmpShipping,_tmpIsShipping,_tmpShipto,_tmpItem,_tmpTax,_tmpStatus,_tmpPaid,_tmpDiscount,_tmpPdf,_tmpCompanyId,_tmpInvoiceType,_tmpEstimateTypeOrInvoiceStatus,_tmpEstimateId,_tmpSignatureId,_tmpClientSignatureId,_tmpShow_previous_balance,_tmpShow_bank_details,_tmpShowNationalTaxNumber,_tmpGreeting);
        // The id is applied after construction.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      // Returns the list of invoices that passed the filter.
      return _result;
    } finally {
      // Cleanup runs on every path, in the same order as elsewhere.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the id of the first matching row, not a count. For an existing id 7 it returns 7. For
   * an unknown id the cursor is empty and the result is 0.
   */
  @Override
  public long countById(int invoiceId) {
    // Selects only the id column, so each row holds just the id that was matched.
    final String _sql = "select id from Invoices where id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is bound as a long.
    _statement.bindLong(_argIndex, invoiceId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // Only the first row is read. A missing row takes the 0 branch.
      if(_cursor.moveToFirst()) {
        // Column 0 is the selected id.
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * count(*) always yields exactly one row, so the 0 fallback only runs if the cursor comes back
   * empty. With three rows of invoiceType 2, the result is 3.
   */
  @Override
  public int countEstimates() {
    // Counts type-2 rows of every status, including rows set to 2 by updateStatus, so the count
    // can exceed the size of getAllEstimates.
    final String _sql = "select count(*) from Invoices where invoiceType = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // The single count is read from column 0.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows with invoiceType 1 regardless of status. For example, with five type-1 rows of
   * which two have status 2, this returns 5 while getAllInvoices returns 3.
   */
  @Override
  public int countInvoices() {
    // There is no status filter here, unlike getAllInvoices.
    final String _sql = "select count(*) from Invoices where invoiceType = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // The count is in column 0 of the single result row.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the whole table with no filter. Each row is mapped exactly as in the filtered lists.
   */
  @Override
  public List<ClassRoomInvoice> getAll() {
    // With no WHERE clause, every row is returned whatever its type, status or company.
    final String _sql = "select * from Invoices";
    // Acquires a pooled query with no bound arguments. It goes back to the pool in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found once by name before the loop.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfCurrencyformat = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyformat");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfClientSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignature");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfTemplateid = CursorUtil.getColumnIndexOrThrow(_cursor, "templateid");
      final int _cursorIndexOfInvoicedate = CursorUtil.getColumnIndexOrThrow(_cursor, "invoicedate");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
      final int _cursorIndexOfBankDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "bankDetail");
      final int _cursorIndexOfTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
      final int _cursorIndexOfShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping");
      final int _cursorIndexOfIsShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "isShipping");
      final int _cursorIndexOfShipto = CursorUtil.getColumnIndexOrThrow(_cursor, "shipto");
      final int _cursorIndexOfItem = CursorUtil.getColumnIndexOrThrow(_cursor, "item");
      final int _cursorIndexOfTax = CursorUtil.getColumnIndexOrThrow(_cursor, "tax");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "paid");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      final int _cursorIndexOfPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfInvoiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "invoiceType");
      final int _cursorIndexOfEstimateTypeOrInvoiceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateTypeOrInvoiceStatus");
      final int _cursorIndexOfEstimateId = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateId");
      final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureId");
      final int _cursorIndexOfClientSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignatureId");
      final int _cursorIndexOfShowPreviousBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "show_previous_balance");
      final int _cursorIndexOfShowBankDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "show_bank_details");
      final int _cursorIndexOfShowNationalTaxNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "showNationalTaxNumber");
      final int _cursorIndexOfGreeting = CursorUtil.getColumnIndexOrThrow(_cursor, "greeting");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is presized to the full table size.
      final List<ClassRoomInvoice> _result = new ArrayList<ClassRoomInvoice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ClassRoomInvoice _item;
        final Long _tmpDate;
        // The date column is checked with isNull before getLong.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        }
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final ArrayList<Integer> _tmpColor;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfColor);
        // The color list is rebuilt by the converter from its stored string.
        _tmpColor = __converters.jsonToIntList(_tmp);
        final ClassCurrency _tmpCurrency;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCurrency);
        _tmpCurrency = __converters.jsonToCurrency(_tmp_1);
        final Integer _tmpCurrencyformat;
        if (_cursor.isNull(_cursorIndexOfCurrencyformat)) {
          _tmpCurrencyformat = null;
        } else {
          _tmpCurrencyformat = _cursor.getInt(_cursorIndexOfCurrencyformat);
        }
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        final String _tmpClientSignature;
        _tmpClientSignature = _cursor.getString(_cursorIndexOfClientSignature);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final Integer _tmpTemplateid;
        if (_cursor.isNull(_cursorIndexOfTemplateid)) {
          _tmpTemplateid = null;
        } else {
          _tmpTemplateid = _cursor.getInt(_cursorIndexOfTemplateid);
        }
        final Date _tmpInvoicedate;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfInvoicedate);
        // The invoice date is decoded by the converter from its stored string.
        _tmpInvoicedate = __converters.jsonToDate(_tmp_2);
        final int _tmpCompany;
        _tmpCompany = _cursor.getInt(_cursorIndexOfCompany);
        final int _tmpCustomer;
        _tmpCustomer = _cursor.getInt(_cursorIndexOfCustomer);
        final int _tmpBankDetail;
        _tmpBankDetail = _cursor.getInt(_cursorIndexOfBankDetail);
        final int _tmpTerm;
        _tmpTerm = _cursor.getInt(_cursorIndexOfTerm);
        final ClassShipping _tmpShipping;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfShipping);
        _tmpShipping = __converters.jsonToShipping(_tmp_3);
        final int _tmpIsShipping;
        _tmpIsShipping = _cursor.getInt(_cursorIndexOfIsShipping);
        final ClassShipTo _tmpShipto;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfShipto);
        _tmpShipto = __converters.jsonToShipTo(_tmp_4);
        final ArrayList<ClassInvoiceItem> _tmpItem;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfItem);
        _tmpItem = __converters.jsonToInvoiceItemList(_tmp_5);
        final ArrayList<ClassTax> _tmpTax;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTax);
        _tmpTax = __converters.jsonToTaxList(_tmp_6);
        final Boolean _tmpStatus;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_tmp_7 == null) {
          _tmpStatus = null;
        } else {
          // Nonzero becomes true, zero becomes false, and NULL stays null.
          _tmpStatus = _tmp_7 != 0;
        }
        final ClassInvoicePayment _tmpPaid;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfPaid);
        _tmpPaid = __converters.jsonToPayment(_tmp_8);
        final ClassDiscount _tmpDiscount;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfDiscount);
        _tmpDiscount = __converters.jsonToDiscount(_tmp_9);
        final String _tmpPdf;
        _tmpPdf = _cursor.getString(_cursorIndexOfPdf);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final int _tmpInvoiceType;
        _tmpInvoiceType = _cursor.getInt(_cursorIndexOfInvoiceType);
        final int _tmpEstimateTypeOrInvoiceStatus;
        _tmpEstimateTypeOrInvoiceStatus = _cursor.getInt(_cursorIndexOfEstimateTypeOrInvoiceStatus);
        final int _tmpEstimateId;
        _tmpEstimateId = _cursor.getInt(_cursorIndexOfEstimateId);
        final int _tmpSignatureId;
        _tmpSignatureId = _cursor.getInt(_cursorIndexOfSignatureId);
        final int _tmpClientSignatureId;
        _tmpClientSignatureId = _cursor.getInt(_cursorIndexOfClientSignatureId);
        final int _tmpShow_previous_balance;
        _tmpShow_previous_balance = _cursor.getInt(_cursorIndexOfShowPreviousBalance);
        final int _tmpShow_bank_details;
        _tmpShow_bank_details = _cursor.getInt(_cursorIndexOfShowBankDetails);
        final int _tmpShowNationalTaxNumber;
        _tmpShowNationalTaxNumber = _cursor.getInt(_cursorIndexOfShowNationalTaxNumber);
        final String _tmpGreeting;
        _tmpGreeting = _cursor.getString(_cursorIndexOfGreeting);
        // The invoice is built from the row values without the id.
        _item = new ClassRoomInvoice(_tmpDate,_tmpNumber,_tmpColor,_tmpCurrency,_tmpCurrencyformat,_tmpSignature,_tmpClientSignature,_tmpLogo,_tmpTemplateid,_tmpInvoicedate,_tmpCompany,_tmpCustomer,_tmpBankDetail,_tmpTerm,_tmpShipping,_tmpIsShipping,_tmpShipto,_tmpItem,_tmpTax,_tmpStatus,_tmpPaid,_tmpDiscount,_tmpPdf,_tmpCompanyId,_tmpInvoiceType,_tmpEstimateTypeOrInvoiceStatus,_tmpEstimateId,_tmpSignatureId,_tmpClientSignatureId,_tmpShow_previous_balance,_tmpShow_bank_details,_tmpShowNationalTaxNumber,_tmpGreeting);
        // The id is set last.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      // Returns all rows as new objects.
      return _result;
    } finally {
      // Closes the cursor and then releases the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists rows with invoiceType 2 and status 0. getAllEstimates returns these rows together with
   * the status-1 rows of getAllUnpaid.
   */
  @Override
  public List<ClassRoomInvoice> getAllDrafts() {
    // Only status 0 is selected here. Rows with status 1 or 2 are left out.
    final String _sql = "select * from Invoices where invoiceType = 2 AND estimateTypeOrInvoiceStatus = 0";
    // Acquires a pooled query with no arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name before any row is read.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfCurrencyformat = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyformat");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfClientSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignature");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfTemplateid = CursorUtil.getColumnIndexOrThrow(_cursor, "templateid");
      final int _cursorIndexOfInvoicedate = CursorUtil.getColumnIndexOrThrow(_cursor, "invoicedate");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
      final int _cursorIndexOfBankDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "bankDetail");
      final int _cursorIndexOfTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
      final int _cursorIndexOfShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping");
      final int _cursorIndexOfIsShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "isShipping");
      final int _cursorIndexOfShipto = CursorUtil.getColumnIndexOrThrow(_cursor, "shipto");
      final int _cursorIndexOfItem = CursorUtil.getColumnIndexOrThrow(_cursor, "item");
      final int _cursorIndexOfTax = CursorUtil.getColumnIndexOrThrow(_cursor, "tax");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "paid");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      final int _cursorIndexOfPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfInvoiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "invoiceType");
      final int _cursorIndexOfEstimateTypeOrInvoiceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateTypeOrInvoiceStatus");
      final int _cursorIndexOfEstimateId = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateId");
      final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureId");
      final int _cursorIndexOfClientSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignatureId");
      final int _cursorIndexOfShowPreviousBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "show_previous_balance");
      final int _cursorIndexOfShowBankDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "show_bank_details");
      final int _cursorIndexOfShowNationalTaxNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "showNationalTaxNumber");
      final int _cursorIndexOfGreeting = CursorUtil.getColumnIndexOrThrow(_cursor, "greeting");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is sized to the matching rows. With no drafts, it is empty.
      final List<ClassRoomInvoice> _result = new ArrayList<ClassRoomInvoice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ClassRoomInvoice _item;
        final Long _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        }
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final ArrayList<Integer> _tmpColor;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfColor);
        // The colors are decoded from text.
        _tmpColor = __converters.jsonToIntList(_tmp);
        final ClassCurrency _tmpCurrency;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCurrency);
        _tmpCurrency = __converters.jsonToCurrency(_tmp_1);
        final Integer _tmpCurrencyformat;
        if (_cursor.isNull(_cursorIndexOfCurrencyformat)) {
          _tmpCurrencyformat = null;
        } else {
          _tmpCurrencyformat = _cursor.getInt(_cursorIndexOfCurrencyformat);
        }
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        final String _tmpClientSignature;
        _tmpClientSignature = _cursor.getString(_cursorIndexOfClientSignature);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final Integer _tmpTemplateid;
        if (_cursor.isNull(_cursorIndexOfTemplateid)) {
          _tmpTemplateid = null;
        } else {
          _tmpTemplateid = _cursor.getInt(_cursorIndexOfTemplateid);
        }
        final Date _tmpInvoicedate;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfInvoicedate);
        // The invoice date is decoded from text.
        _tmpInvoicedate = __converters.jsonToDate(_tmp_2);
        final int _tmpCompany;
        _tmpCompany = _cursor.getInt(_cursorIndexOfCompany);
        final int _tmpCustomer;
        _tmpCustomer = _cursor.getInt(_cursorIndexOfCustomer);
        final int _tmpBankDetail;
        _tmpBankDetail = _cursor.getInt(_cursorIndexOfBankDetail);
        final int _tmpTerm;
        _tmpTerm = _cursor.getInt(_cursorIndexOfTerm);
        final ClassShipping _tmpShipping;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfShipping);
        _tmpShipping = __converters.jsonToShipping(_tmp_3);
        final int _tmpIsShipping;
        _tmpIsShipping = _cursor.getInt(_cursorIndexOfIsShipping);
        final ClassShipTo _tmpShipto;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfShipto);
        _tmpShipto = __converters.jsonToShipTo(_tmp_4);
        final ArrayList<ClassInvoiceItem> _tmpItem;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfItem);
        _tmpItem = __converters.jsonToInvoiceItemList(_tmp_5);
        final ArrayList<ClassTax> _tmpTax;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTax);
        _tmpTax = __converters.jsonToTaxList(_tmp_6);
        final Boolean _tmpStatus;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_tmp_7 == null) {
          _tmpStatus = null;
        } else {
          // Maps the stored status value to true, false or null.
          _tmpStatus = _tmp_7 != 0;
        }
        final ClassInvoicePayment _tmpPaid;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfPaid);
        _tmpPaid = __converters.jsonToPayment(_tmp_8);
        final ClassDiscount _tmpDiscount;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfDiscount);
        _tmpDiscount = __converters.jsonToDiscount(_tmp_9);
        final String _tmpPdf;
        _tmpPdf = _cursor.getString(_cursorIndexOfPdf);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final int _tmpInvoiceType;
        _tmpInvoiceType = _cursor.getInt(_cursorIndexOfInvoiceType);
        final int _tmpEstimateTypeOrInvoiceStatus;
        // This value is always 0 in this method, because of the WHERE clause.
        _tmpEstimateTypeOrInvoiceStatus = _cursor.getInt(_cursorIndexOfEstimateTypeOrInvoiceStatus);
        final int _tmpEstimateId;
        _tmpEstimateId = _cursor.getInt(_cursorIndexOfEstimateId);
        final int _tmpSignatureId;
        _tmpSignatureId = _cursor.getInt(_cursorIndexOfSignatureId);
        final int _tmpClientSignatureId;
        _tmpClientSignatureId = _cursor.getInt(_cursorIndexOfClientSignatureId);
        final int _tmpShow_previous_balance;
        _tmpShow_previous_balance = _cursor.getInt(_cursorIndexOfShowPreviousBalance);
        final int _tmpShow_bank_details;
        _tmpShow_bank_details = _cursor.getInt(_cursorIndexOfShowBankDetails);
        final int _tmpShowNationalTaxNumber;
        _tmpShowNationalTaxNumber = _cursor.getInt(_cursorIndexOfShowNationalTaxNumber);
        final String _tmpGreeting;
        _tmpGreeting = _cursor.getString(_cursorIndexOfGreeting);
        // The invoice is constructed from the 33 non-id values.
        _item = new ClassRoomInvoice(_tmpDate,_tmpNumber,_tmpColor,_tmpCurrency,_tmpCurrencyformat,_tmpSignature,_tmpClientSignature,_tmpLogo,_tmpTemplateid,_tmpInvoicedate,_tmpCompany,_tmpCustomer,_tmpBankDetail,_tmpTerm,_tmpShipping,_tmpIsShipping,_tmpShipto,_tmpItem,_tmpTax,_tmpStatus,_tmpPaid,_tmpDiscount,_tmpPdf,_tmpCompanyId,_tmpInvoiceType,_tmpEstimateTypeOrInvoiceStatus,_tmpEstimateId,_tmpSignatureId,_tmpClientSignatureId,_tmpShow_previous_balance,_tmpShow_bank_details,_tmpShowNationalTaxNumber,_tmpGreeting);
        // The id is applied through setId.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      // Returns the drafts list.
      return _result;
    } finally {
      // The cursor is closed before the query is released.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists rows with invoiceType 2 and status 0 or 1, which is the union of getAllDrafts and
   * getAllUnpaid. A row moved to status 2 by updateStatus drops out.
   */
  @Override
  public List<ClassRoomInvoice> getAllEstimates() {
    // IN (1,0) matches either status value. The order of the values in the list does not change
    // the result.
    final String _sql = "select * from Invoices where invoiceType = 2 AND estimateTypeOrInvoiceStatus IN (1,0)";
    // Acquires a pooled query with no arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looks up every column by name before the loop, as in the other readers.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfCurrencyformat = CursorUtil.getColumnIndexOrThrow(_cursor, "currencyformat");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfClientSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignature");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfTemplateid = CursorUtil.getColumnIndexOrThrow(_cursor, "templateid");
      final int _cursorIndexOfInvoicedate = CursorUtil.getColumnIndexOrThrow(_cursor, "invoicedate");
      final int _cursorIndexOfCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "company");
      final int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
      final int _cursorIndexOfBankDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "bankDetail");
      final int _cursorIndexOfTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
      final int _cursorIndexOfShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "shipping");
      final int _cursorIndexOfIsShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "isShipping");
      final int _cursorIndexOfShipto = CursorUtil.getColumnIndexOrThrow(_cursor, "shipto");
      final int _cursorIndexOfItem = CursorUtil.getColumnIndexOrThrow(_cursor, "item");
      final int _cursorIndexOfTax = CursorUtil.getColumnIndexOrThrow(_cursor, "tax");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "paid");
      final int _cursorIndexOfDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
      final int _cursorIndexOfPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "pdf");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
      final int _cursorIndexOfInvoiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "invoiceType");
      final int _cursorIndexOfEstimateTypeOrInvoiceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateTypeOrInvoiceStatus");
      final int _cursorIndexOfEstimateId = CursorUtil.getColumnIndexOrThrow(_cursor, "estimateId");
      final int _cursorIndexOfSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureId");
      final int _cursorIndexOfClientSignatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientSignatureId");
      final int _cursorIndexOfShowPreviousBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "show_previous_balance");
      final int _cursorIndexOfShowBankDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "show_bank_details");
      final int _cursorIndexOfShowNationalTaxNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "showNationalTaxNumber");
      final int _cursorIndexOfGreeting = CursorUtil.getColumnIndexOrThrow(_cursor, "greeting");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is presized to the number of matching rows.
      final List<ClassRoomInvoice> _result = new ArrayList<ClassRoomInvoice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ClassRoomInvoice _item;
        final Long _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        }
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final ArrayList<Integer> _tmpColor;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfColor);
        // The colors are decoded by the converter.
        _tmpColor = __converters.jsonToIntList(_tmp);
        final ClassCurrency _tmpCurrency;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCurrency);
        _tmpCurrency = __converters.jsonToCurrency(_tmp_1);
        final Integer _tmpCurrencyformat;
        if (_cursor.isNull(_cursorIndexOfCurrencyformat)) {
          _tmpCurrencyformat = null;
        } else {
          _tmpCurrencyformat = _cursor.getInt(_cursorIndexOfCurrencyformat);
        }
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        final String _tmpClientSignature;
        _tmpClientSignature = _cursor.getString(_cursorIndexOfClientSignature);
        final String _tmpLogo;
        _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        final Integer _tmpTemplateid;
        if (_cursor.isNull(_cursorIndexOfTemplateid)) {
          _tmpTemplateid = null;
        } else {
          _tmpTemplateid = _cursor.getInt(_cursorIndexOfTemplateid);
        }
        final Date _tmpInvoicedate;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfInvoicedate);
        // The invoice date is decoded from its stored text.
        _tmpInvoicedate = __converters.jsonToDate(_tmp_2);
        final int _tmpCompany;
        _tmpCompany = _cursor.getInt(_cursorIndexOfCompany);
        final int _tmpCustomer;
        _tmpCustomer = _cursor.getInt(_cursorIndexOfCustomer);
        final int _tmpBankDetail;
        _tmpBankDetail = _cursor.getInt(_cursorIndexOfBankDetail);
        final int _tmpTerm;
        _tmpTerm = _cursor.getInt(_cursorIndexOfTerm);
        final ClassShipping _tmpShipping;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfShipping);
        _tmpShipping = __converters.jsonToShipping(_tmp_3);
        final int _tmpIsShipping;
        _tmpIsShipping = _cursor.getInt(_cursorIndexOfIsShipping);
        final ClassShipTo _tmpShipto;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfShipto);
        _tmpShipto = __converters.jsonToShipTo(_tmp_4);
        final ArrayList<ClassInvoiceItem> _tmpItem;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfItem);
        _tmpItem = __converters.jsonToInvoiceItemList(_tmp_5);
        final ArrayList<ClassTax> _tmpTax;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfTax);
        _tmpTax = __converters.jsonToTaxList(_tmp_6);
        final Boolean _tmpStatus;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfStatus);
        }
        if (_tmp_7 == null) {
          _tmpStatus = null;
        } else {
          // Nonzero reads as true, zero as false, and NULL as null.
          _tmpStatus = _tmp_7 != 0;
        }
        final ClassInvoicePayment _tmpPaid;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfPaid);
        _tmpPaid = __converters.jsonToPayment(_tmp_8);
        final ClassDiscount _tmpDiscount;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfDiscount);
        _tmpDiscount = __converters.jsonToDiscount(_tmp_9);
        final String _tmpPdf;
        _tmpPdf = _cursor.getString(_cursorIndexOfPdf);
        final String _tmpCompanyId;
        _tmpCompanyId = _cursor.getString(_cursorIndexOfCompanyId);
        final int _tmpInvoiceType;
        _tmpInvoiceType = _cursor.getInt(_cursorIndexOfInvoiceType);
        final int _tmpEstimateTypeOrInvoiceStatus;
        // Here this value is 0 or 1, so callers can split the result back into drafts and status-1
        // rows.
        _tmpEstimateTypeOrInvoiceStatus = _cursor.getInt(_cursorIndexOfEstimateTypeOrInvoiceStatus);
        final int _tmpEstimateId;
        _tmpEstimateId = _cursor.getInt(_cursorIndexOfEstimateId);
        final int _tmpSignatureId;
        _tmpSignatureId = _cursor.getInt(_cursorIndexOfSignatureId);
        final int _tmpClientSignatureId;
        _tmpClientSignatureId = _cursor.getInt(_cursorIndexOfClientSignatureId);
        final int _tmpShow_previous_balance;
        _tmpShow_previous_balance = _cursor.getInt(_cursorIndexOfShowPreviousBalance);
        final int _tmpShow_bank_details;
        _tmpShow_bank_details = _cursor.getInt(_cursorIndexOfShowBankDetails);
        final int _tmpShowNationalTaxNumber;
        _tmpShowNationalTaxNumber = _cursor.getInt(_cursorIndexOfShowNationalTaxNumber);
        final String _tmpGreeting;
        _tmpGreeting = _cursor.getString(_cursorIndexOfGreeting);
        // The invoice is built from the 33 values in the constructor's parameter order.
        _item = new ClassRoomInvoice(_tmpDate,_tmpNumber,_tmpColor,_tmpCurrency,_tmpCurrencyformat,_tmpSignature,_tmpClientSignature,_tmpLogo,_tmpTemplateid,_tmpInvoicedate,_tmpCompany,_tmpCustomer,_tmpBankDetail,_tmpTerm,_tmpShipping,_tmpIsShipping,_tmpShipto,_tmpItem,_tmpTax,_tmpStatus,_tmpPaid,_tmpDiscount,_tmpPdf,_tmpCompanyId,_tmpInvoiceType,_tmpEstimateTypeOrInvoiceStatus,_tmpEstimateId,_tmpSignatureId,_tmpClientSignatureId,_tmpShow_previous_balance,_tmpShow_bank_details,_tmpShowNationalTaxNumber,_tmpGreeting);
        // The id is set after construction.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      // Returns both statuses together in one list, in the order SQLite returned the rows.
      return _result;
    } finally {
      // Cleanup closes the cursor and then releases the pooled query.
      _cursor.close();
      _statement.release();
    }
  }
}
