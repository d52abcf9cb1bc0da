/*
 * Drives the Room data layer under Robolectric: each test takes the database from
 * AppDatabaseProvider.getDatabase, writes entities through one DAO, changes them with update and
 * reads them back through that DAO's queries. The exact counts asserted, such as one row after one
 * insert, rely on every test starting on an empty database. The last test instead writes a
 * version-5 SQLite file by hand at the database path before the provider opens it. The first DAO
 * call then runs Room's migrations to version 8, and the test checks the kept rows and the
 * defaults the new columns take.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.common.AppMode;
import app.database.AppDatabaseProvider;

import com.garrorex.invoicemaker.classes.ClassBankDetail;
import com.garrorex.invoicemaker.classes.ClassClient;
import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.classes.ClassInvoice;
import com.garrorex.invoicemaker.classes.ClassInvoiceItem;
import com.garrorex.invoicemaker.classes.ClassRoomInvoice;
import com.garrorex.invoicemaker.classes.ClassTax;
import com.garrorex.invoicemaker.classes.ClassTerm;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local (guest mode) data layer: every DAO path the jobs use, through
 * AppDatabaseProvider.getDatabase, on a fresh v8 file; and a first-commit v5 file migrated to 8.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomDatabaseTest {

    /**
     * Set in setUp for every test; the migration test also resolves the database file path through
     * it.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Calls the provider on every use instead of caching a field; oneDatabasePerProcess checks
     * that these calls all return the same RoomDB instance.
     */
    private RoomDB db() {
        return AppDatabaseProvider.getDatabase(context);
    }

    /**
     * Fills the phone and national tax fields as well as the name, so the reads can check that
     * columns other than the name survive insert and update.
     */
    private static ClassCompany company(String name) {
        ClassCompany company = new ClassCompany();
        company.setName(name);
        company.setPhoneNum("555");
        company.setNationalTaxName("VAT");
        company.setNationalTaxNumber("GB1");
        return company;
    }

    @Test
    public void oneDatabasePerProcess() {
        // One instance per process means every DAO call in a test works on the same open database.
        assertSame(db(), db());
    }

    @Test
    public void companies() {
        ClassCompany company = company("Acme");
        // insert returns the new row id as a long; it is stored back on the entity because the
        // update below is expected to find the row by this id.
        company.setId((int) db().companyDao().insert(company));
        assertTrue(company.getId() > 0);
        assertEquals(1, db().companyDao().getAll().size());
        // Only the city changes, so the reads below also check that update kept the columns it did
        // not touch.
        company.setCity("Leeds");
        db().companyDao().update(company);
        ClassCompany read = db().companyDao().getById(company.getId());
        assertEquals("Acme", read.getName());
        assertEquals("Leeds", read.getCity());
        assertEquals("555", read.getPhoneNum());
        assertEquals("GB1", read.getNationalTaxNumber());
        // An id with no row reads as null rather than throwing.
        assertNull(db().companyDao().getById(company.getId() + 100));
    }

    @Test
    public void clients() {
        ClassClient client = new ClassClient();
        client.setName("Bob");
        // Company 7 is the only owner stored, so the query for company 8 further down must come
        // back empty.
        client.setCompanyId(7);
        client.setNationalTaxName("TIN");
        client.setId((int) db().clientDao().insert(client));
        client.setEmail("bob@example.com");
        db().clientDao().update(client);
        List<ClassClient> clients = db().clientDao().getClientsByCompany(7);
        assertEquals(1, clients.size());
        assertEquals("bob@example.com", clients.get(0).getEmail());
        assertEquals("TIN", db().clientDao().getById(client.getId()).getNationalTaxName());
        assertEquals(0, db().clientDao().getClientsByCompany(8).size());
        assertEquals(1, db().clientDao().getAll().size());
    }

    @Test
    public void invoicesAndEstimates() {
        ClassRoomInvoice invoice = new ClassRoomInvoice();
        invoice.setNumber("INV1");
        invoice.setCompany(3);
        invoice.setCustomer(4);
        invoice.setBankDetail(5);
        invoice.setGreeting("Thanks");
        invoice.setSignatureId(1);
        invoice.setClientSignatureId(2);
        ArrayList<ClassInvoiceItem> lines = new ArrayList<>();
        ClassInvoiceItem line = new ClassInvoiceItem();
        line.setName("Widget");
        line.setCost(2.5);
        lines.add(line);
        invoice.setItem(lines);
        // Before insert the id is still unset and no row carries it, so the count is 0.
        assertEquals(0L, db().invoiceDao().countById(invoice.getId()));
        invoice.setId((int) db().invoiceDao().insert(invoice));
        assertTrue(db().invoiceDao().countById(invoice.getId()) != 0L);
        invoice.setNumber("INV1-b");
        db().invoiceDao().update(invoice);

        // This row has invoiceType 2 and the first row leaves it unset; the counts below then find
        // one invoice and one estimate.
        ClassRoomInvoice estimate = new ClassRoomInvoice();
        estimate.setInvoiceType(2);
        estimate.setEstimateTypeOrInvoiceStatus(1);
        estimate.setCompany(3);
        estimate.setId((int) db().invoiceDao().insert(estimate));

        assertEquals(1, db().invoiceDao().countInvoices());
        assertEquals(1, db().invoiceDao().countEstimates());
        // The estimate has no customer set, so only the invoice matches company 3 and client 4.
        List<ClassRoomInvoice> forClient = db().invoiceDao().invoicesForClient(3, 4);
        assertEquals(1, forClient.size());
        ClassRoomInvoice read = forClient.get(0);
        assertEquals("INV1-b", read.getNumber());
        assertEquals(5, read.getBankDetail());
        assertEquals("Thanks", read.getGreeting());
        // The line list is stored inside the invoice row and comes back as objects with the item
        // name intact.
        assertEquals("Widget", read.getItem().get(0).getName());
        // the history list turns rows into invoices: each keeps its own client signature
        ClassCompany owner = company("Acme");
        // The explicit ids 3 and 4 match the invoice's company and customer, so
        // initializeRoomArray can look both up in the database it is given.
        owner.setId(3);
        db().companyDao().insert(owner);
        ClassClient buyer = new ClassClient();
        buyer.setId(4);
        db().clientDao().insert(buyer);
        assertEquals(2, new ClassInvoice().initializeRoomArray(forClient, db()).get(0).getClientSignatureId());
        // Both the invoice and the estimate belong to company 3.
        assertEquals(2, db().invoiceDao().getInvoicesByCompany(3).size());

        // After updateStatus on the estimate, neither row is listed as unpaid.
        db().invoiceDao().updateStatus(estimate.getId());
        assertEquals(0, db().invoiceDao().getAllUnpaid().size());
        // After deleteById the invoice count drops to 0 while getAll still returns a single row.
        db().invoiceDao().deleteById(invoice.getId());
        assertEquals(0, db().invoiceDao().countInvoices());
        assertEquals(1, db().invoiceDao().getAll().size());
    }

    @Test
    public void itemsAndStock() {
        ClassInvoiceItem item = new ClassInvoiceItem();
        item.setName("Bolt");
        item.setCompanyId(2);
        item.setQuantity(10);
        item.setId((int) db().itemDao().insert(item));
        // updateItemStock adds the signed amount to the stored quantity: 10 - 3 + 5 gives the 12
        // asserted below.
        db().itemDao().updateItemStock(-3, item.getId());
        db().itemDao().updateItemStock(5, item.getId());
        List<ClassInvoiceItem> items = db().itemDao().getItemsByCompany(2);
        assertEquals(1, items.size());
        assertEquals(12, items.get(0).getQuantity());
        ClassInvoiceItem read = items.get(0);
        read.setDescription("M6");
        // The object read back is passed to update, so its id is the one the database assigned.
        db().itemDao().update(read);
        assertEquals("M6", db().itemDao().getAll().get(0).getDescription());
        // deleteById does not drop the row: the company list stops returning it, but getAll still
        // does.
        db().itemDao().deleteById(item.getId());
        assertEquals(0, db().itemDao().getItemsByCompany(2).size());
        assertEquals(1, db().itemDao().getAll().size());
    }

    @Test
    public void taxesAndTerms() {
        ClassTax tax = new ClassTax();
        tax.setTitle("VAT");
        tax.setPercentage(20.0);
        tax.setCompanyId(1);
        tax.setId((int) db().taxDao().insert(tax));
        // The flag is set only after insert, so it can reach the database only through update.
        tax.setInclusive(true);
        db().taxDao().update(tax);
        List<ClassTax> taxes = db().taxDao().getTaxesByCompanyId(1);
        assertEquals(1, taxes.size());
        assertTrue(taxes.get(0).getInclusive());
        assertEquals(1, db().taxDao().getAll().size());

        // The last argument is the company id, since getTermsByCompany(1) finds this term.
        ClassTerm term = new ClassTerm(0L, "Net 30", "Pay in 30 days", 1);
        term.setId((int) db().termDao().insert(term));
        term.setTitle("Net 15");
        db().termDao().update(term);
        assertEquals("Net 15", db().termDao().getTermById(term.getId()).getTitle());
        assertEquals(1, db().termDao().getTermsByCompany(1).size());
        // Only one term exists, so the next id has no row and reads as null.
        assertNull(db().termDao().getTermById(term.getId() + 1));
        assertEquals(1, db().termDao().getAll().size());
    }

    @Test
    public void bankDetails() {
        ClassBankDetail bank = new ClassBankDetail();
        bank.setCompanyId(9);
        bank.setBankName("First Bank");
        bank.setAccountNumber("123");
        bank.setId((int) db().bankDetailDao().insert(bank));
        bank.setSwiftCode("FBKGB2L");
        db().bankDetailDao().update(bank);
        List<ClassBankDetail> banks = db().bankDetailDao().getByCompany(9);
        assertEquals(1, banks.size());
        assertEquals("FBKGB2L", banks.get(0).getSwiftCode());
        assertEquals("First Bank", db().bankDetailDao().getById(bank.getId()).getBankName());
        assertNull(db().bankDetailDao().getById(bank.getId() + 1));
        assertEquals(1, db().bankDetailDao().getAll().size());

        // clearAllTables empties every table, as the bank list read afterwards shows.
        db().clearAllTables();
        assertEquals(0, db().bankDetailDao().getAll().size());
    }

    /** A file made by the first commit's schema (version 5) opens at 8 with its rows kept. */
    @Test
    public void migratesVersion5To8() {
        // The file sits where the provider opens its database, named by AppMode.getDatabaseName;
        // it must be written before db() is first called in this test, or the provider would
        // already have opened its own file there.
        File file = context.getDatabasePath(AppMode.getDatabaseName());
        file.getParentFile().mkdirs();
        SQLiteDatabase v5 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // These statements reproduce the version-5 schema column for column, because Room checks
        // the migrated tables against the schema it expects.
        v5.execSQL("CREATE TABLE IF NOT EXISTS `Companies` (`date` INTEGER NOT NULL, `name` TEXT, `tagLine` TEXT, `email` TEXT, `phonenum` TEXT, `buildingAddress` TEXT, `postalCode` TEXT, `city` TEXT, `country` TEXT, `logo` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        v5.execSQL("CREATE TABLE IF NOT EXISTS `Customers` (`date` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `phonenum` TEXT, `companyId` INTEGER NOT NULL, `buildingAddress` TEXT, `postalCode` TEXT, `city` TEXT, `country` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        v5.execSQL("CREATE TABLE IF NOT EXISTS `Invoices` (`date` INTEGER, `number` TEXT, `color` TEXT, `currency` TEXT, `currencyformat` INTEGER, `signature` TEXT, `clientSignature` TEXT, `logo` TEXT, `templateid` INTEGER, `invoicedate` TEXT, `company` INTEGER NOT NULL, `customer` INTEGER NOT NULL, `term` INTEGER NOT NULL, `shipping` TEXT, `isShipping` INTEGER NOT NULL, `shipto` TEXT, `item` TEXT, `tax` TEXT, `status` INTEGER, `paid` TEXT, `discount` TEXT, `pdf` TEXT, `companyId` TEXT NOT NULL, `invoiceType` INTEGER NOT NULL, `estimateTypeOrInvoiceStatus` INTEGER NOT NULL, `estimateId` INTEGER NOT NULL, `signatureId` INTEGER NOT NULL, `clientSignatureId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        v5.execSQL("CREATE TABLE IF NOT EXISTS `Items` (`count` INTEGER NOT NULL, `date` INTEGER, `name` TEXT, `description` TEXT, `quantity` INTEGER NOT NULL, `companyId` INTEGER NOT NULL, `cost` REAL NOT NULL, `tax` TEXT NOT NULL, `discount` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        v5.execSQL("CREATE TABLE IF NOT EXISTS `Taxes` (`title` TEXT, `date` INTEGER NOT NULL, `percentage` REAL, `inclusive` INTEGER NOT NULL, `companyId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        v5.execSQL("CREATE TABLE IF NOT EXISTS `Terms` (`date` INTEGER, `title` TEXT, `description` TEXT, `companyId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        v5.execSQL("CREATE TABLE IF NOT EXISTS `UserInfo` (`industry` TEXT, `sendingBehaviour` TEXT, `sendingMedium` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        v5.execSQL("CREATE TABLE IF NOT EXISTS `DefaultSettings` (`defaultCompany` INTEGER NOT NULL, `defaultCurrency` TEXT NOT NULL, `defaultTemplate` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Room keeps its identity record in room_master_table, so a file Room had written itself
        // would carry this row.
        v5.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        v5.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7204508e410692c13194801dcc226944')");
        // Every NOT NULL column without a default gets a value in these inserts, or SQLite would
        // reject the row.
        v5.execSQL("INSERT INTO Companies (date, name, phonenum) VALUES (1, 'Old Co', '777')");
        v5.execSQL("INSERT INTO Items (count, name, quantity, companyId, cost, tax, discount) VALUES (0, 'Old item', 4, 1, 3.0, '{}', 0)");
        v5.execSQL("INSERT INTO Invoices (number, company, customer, term, isShipping, companyId, invoiceType, estimateTypeOrInvoiceStatus, estimateId, signatureId, clientSignatureId) VALUES ('OLD1', 1, 0, 0, 0, '1', 1, 1, 0, 0, 0)");
        v5.setVersion(5);
        v5.close();

        // The first DAO call below opens the hand-made file and migrates it.
        RoomDB db = db();
        List<ClassCompany> companies = db.companyDao().getAll();
        assertEquals(1, companies.size());
        assertEquals("Old Co", companies.get(0).getName());
        assertEquals("777", companies.get(0).getPhoneNum());
        // Columns added by the migration take defaults on old rows: an empty national tax name
        // here, item status 1 and the built-in thank-you greeting below.
        assertEquals("", companies.get(0).getNationalTaxName());
        List<ClassInvoiceItem> items = db.itemDao().getItemsByCompany(1);
        assertEquals(1, items.size());
        assertEquals(1, items.get(0).getItemStatus());
        List<ClassRoomInvoice> invoices = db.invoiceDao().getInvoicesByCompany(1);
        assertEquals("OLD1", invoices.get(0).getNumber());
        assertEquals(context.getString(com.invoice.maker.generator.R.string.str_thank_you_for_your_business_t), invoices.get(0).getGreeting());

        ClassBankDetail bank = new ClassBankDetail();
        bank.setCompanyId(1);
        // The version-5 schema has no bank detail table, so a positive row id shows the migration
        // created it.
        assertTrue(db.bankDetailDao().insert(bank) > 0);
        // Reads the version straight from SQLite to confirm the migration ended at 8.
        Cursor version = db.getOpenHelper().getReadableDatabase().query("PRAGMA user_version");
        assertTrue(version.moveToFirst());
        assertEquals(8, version.getInt(0));
        version.close();
        assertNotNull(db.bankDetailDao().getByCompany(1));
    }
}
