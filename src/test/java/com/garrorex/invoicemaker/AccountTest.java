/*
 * Drives the sign-up, verification, sign-in, password reset, guest upload and profile screens
 * under Robolectric, each test walking the same route of screens a user would. Every test begins
 * as a fresh install: setUp starts Backend, initialises Paper, wipes its book and puts the app in
 * local mode, and tearDown wipes it again. The helpers type text into fields, click once the tap
 * guard has passed, and check which activity a screen started before building it from that Intent,
 * so its extras arrive as the app sent them. Results are read from Paper keys, from the keys
 * Backend recorded as mailed, and from raw form posts to the API.
 */
package com.garrorex.invoicemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garrorex.invoicemaker.Screens.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garrorex.invoicemaker.classes.ClassCompany;
import com.garrorex.invoicemaker.classes.ClassRoomInvoice;
import com.garrorex.invoicemaker.roomDatabase.RoomDB;
import com.invoice.maker.generator.R;

import app.common.AppMode;
import app.common.AppUtils;
import app.database.AppDatabaseProvider;

import io.paperdb.Paper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs against the backend replacement: sign up and verify, log out and sign in,
 * reset a forgotten password, move a guest's data to the new account, edit the profile; and the
 * checks SignUp and SignIn make.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The application context, set in setUp and used to resolve the string resources that toasts,
     * errors and titles are compared against.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Started before any screen is built, since every test here sends requests.
        Backend.start();
        context = RuntimeEnvironment.getApplication();
        // Paper must be initialised with the context before the book can be read or destroyed.
        Paper.init(context);
        // A fresh install: Paper's books outlive a test in this JVM, and so does the app's mode
        Paper.book().destroy();
        // The mode is held outside Paper, so wiping the book alone would leave a signed-in mode
        // from an earlier test.
        AppMode.setMode(AppMode.LOCAL);
    }

    @After
    public void tearDown() {
        // Leaves no signed-in user behind for the next test class in this JVM
        Paper.book().destroy();
        AppMode.setMode(AppMode.LOCAL);
    }

    private static String newEmail(String name) {
        return name + System.nanoTime() + "@example.com";
    }

    /**
     * Wraps the checked IOException so the lookup can be used inside await conditions, which the
     * resend test polls until a new key appears.
     */
    private static String key(String email) {
        try {
            // The last key recorded for this address under the "validate_email" act, that is, the
            // sign-up verification key.
            return Backend.lastKey(email, "validate_email");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a view once the screen's double-tap guard (click_time) has passed. */
    private static void click(Activity screen, int id) {
        // Advancing the main looper's clock by a second first lets the guard's interval pass, so
        // two clicks in a row are both accepted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View view = screen.findViewById(id);
        // performClick returns true only when a click listener is attached, so a view without one
        // fails here instead of silently doing nothing.
        assertTrue(view.performClick());
        // Runs whatever the click posted to the main thread before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the screen to start another one, checks which, and returns its Intent. */
    private static Intent started(Activity screen, Class<?> expected) throws InterruptedException {
        // peek does not consume the recorded start, so the wait can poll; get then consumes it,
        // and a later call sees only newer starts.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Compares class names from the Intent's component, so a wrong route fails with both names
        // shown.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Follows the route: the screen must start `expected`, which is then started here. */
    private static <T extends Activity> T follow(Activity screen, Class<T> expected) throws InterruptedException {
        // setup runs the built activity through create, start and resume, like a real launch.
        return Robolectric.buildActivity(expected, started(screen, expected)).setup().get();
    }

    private static <T extends Activity> T launch(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Sign-up form: name, e-mail, password, terms accepted, submit. */
    private static void fillSignUp(SignUp signUp, String email, String password) {
        // The name is always "Ann"; the sign-up test and the late-verification test read it back
        // as the stored user name.
        type(signUp, R.id.et_name, "Ann");
        type(signUp, R.id.et_mail, email);
        type(signUp, R.id.et_passin, password);
        ((CheckBox) signUp.findViewById(R.id.TermsCheck)).setChecked(true);
        // The terms box is checked first, so each sign-up here has accepted the terms.
        click(signUp, R.id.btn_signup);
    }

    /** Enters the key the server "mailed" for the sign-up and returns the Intent VerifyEmail starts. */
    private static Intent verify(VerifyEmail verifyEmail, String email) throws Exception {
        // Types the key Backend holds for this address rather than anything the screen shows.
        type(verifyEmail, R.id.EnteredOTP, key(email));
        click(verifyEmail, R.id.BtnVerifyEmail);
        return started(verifyEmail, MainScreen.class);
    }

    /** An account made through SignUp and VerifyEmail; returns the Intent that opens MainScreen. */
    private static Intent newAccount(String email, String password) throws Exception {
        SignUp signUp = launch(SignUp.class);
        fillSignUp(signUp, email, password);
        // Walks SignUp to VerifyEmail to MainScreen and returns the last Intent so callers can
        // open the main screen with its extras.
        return verify(follow(signUp, VerifyEmail.class), email);
    }

    /** The phone keeps only a salted hash of the password. */
    private static void passwordNotKept(String password) {
        // Something must be stored under UserPassKey, but never a string that contains the typed
        // password.
        Object kept = Paper.book().read("UserPassKey");
        assertNotNull(kept);
        assertFalse(kept.toString().contains(password));
    }

    /**
     * Returns the MainScreen Intent, so the helper fails if a sign-in opens any other screen.
     */
    private static Intent signIn(SignIn signIn, String email, String password) throws InterruptedException {
        type(signIn, R.id.et_email, email);
        type(signIn, R.id.et_pass, password);
        click(signIn, R.id.btn_signin);
        return started(signIn, MainScreen.class);
    }

    /** The route of a launch: the screen SplashActivity opens. */
    private static Intent launchRoute() throws InterruptedException {
        SplashActivity splash = launch(SplashActivity.class);
        // Splash starts its next screen after a delay; one second of looper time lets that start
        // be recorded, and the caller asserts on the Intent it returns.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static JSONObject post(String endpoint, String data) throws Exception {
        // The base URL comes from the invoice.api.base system property; the endpoint is appended
        // as is, e.g. "company/list".
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("invoice.api.base") + endpoint)
                .openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            // The body is one form field, data, holding the URL-encoded JSON, in the same form the
            // app posts.
            out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes the Scanner return the whole response as one token, which is
        // parsed as a single JSON object.
        try (InputStream in = http.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(all.next());
        }
    }

    @Test
    public void signUpVerifyLogOutAndSignInAgain() throws Exception {
        String email = newEmail("ann");
        Intent first = launchRoute();
        // On a fresh install the launch route is WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), first.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, first).setup().get();
        click(welcome, R.id.welcomeLogin);
        SignIn signIn = follow(welcome, SignIn.class);
        click(signIn, R.id.signInSignUp);
        SignUp signUp = follow(signIn, SignUp.class);
        fillSignUp(signUp, email, "secret123");

        VerifyEmail verifyEmail = follow(signUp, VerifyEmail.class);
        Intent home = verify(verifyEmail, email);
        // Signed in: the account is stored and the app runs in server mode
        assertEquals(AppMode.SERVER, Paper.book().read("LoginStatus"));
        assertEquals(email, Paper.book().read("UserEmailKey"));
        assertNotNull(Paper.book().read("UserIDKey"));

        MainScreen main = Robolectric.buildActivity(MainScreen.class, home).setup().get();
        // Lets the main screen's delayed work run before the profile entry is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(main, R.id.ll_profile);
        assertEquals("Ann", ((TextView) main.findViewById(R.id.profile_tv_name)).getText().toString());
        click(main, R.id.btnLogout);
        // Logging out marks the install as an old user, finishes MainScreen and opens SignIn; the
        // next launch relies on that mark.
        assertEquals("true", Paper.book().read("OldUser"));
        assertTrue(main.isFinishing());
        started(main, SignIn.class);

        // The next launch asks for the password; the e-mail is offered again
        Intent route = launchRoute();
        assertEquals(SignIn.class.getName(), route.getComponent().getClassName());
        signIn = Robolectric.buildActivity(SignIn.class, route).setup().get();
        // The e-mail field is prefilled from what logout left in storage, while the password must
        // be typed again.
        assertEquals(email, ((EditText) signIn.findViewById(R.id.et_email)).getText().toString());
        signIn(signIn, email, "secret123");
        passwordNotKept("secret123");
        // After a password sign-in the stored isAlreadyLogin flag makes the next launch go
        // straight to MainScreen.
        assertEquals("true", Paper.book().read("isAlreadyLogin"));
        assertEquals(MainScreen.class.getName(), launchRoute().getComponent().getClassName());
    }

    @Test
    public void resetPasswordThenSignInWithTheNewOne() throws Exception {
        String email = newEmail("bob");
        // Only the account on the server is needed; the MainScreen Intent is not used.
        newAccount(email, "oldpass123");

        SignIn signIn = launch(SignIn.class);
        click(signIn, R.id.img_forgotpass);
        ForgotPassword forgot = follow(signIn, ForgotPassword.class);
        type(forgot, R.id.et_enteremail, email);
        click(forgot, R.id.btn_enter_email);
        AddNewPassword addNew = follow(forgot, AddNewPassword.class);
        type(addNew, R.id.NewPass, "newpass456");
        type(addNew, R.id.ConfirmNewPass, "newpass456");
        // Reset uses a separate key recorded under the "forgot_password" act, not the sign-up key.
        type(addNew, R.id.EnteredOTP, Backend.lastKey(email, "forgot_password"));
        click(addNew, R.id.UpdatePassword);

        signIn = follow(addNew, SignIn.class);
        // The old password is refused with the server's answer for bad credentials
        type(signIn, R.id.et_email, email);
        type(signIn, R.id.et_pass, "oldpass123");
        click(signIn, R.id.btn_signin);
        // The refusal shows as a toast with str_valid_credentials, and no screen is started.
        await(() -> context.getString(R.string.str_valid_credentials).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(signIn).getNextStartedActivity());

        // Checked both before and after the successful sign-in with the new password.
        passwordNotKept("newpass456");
        signIn(signIn, email, "newpass456");
        passwordNotKept("newpass456");
    }

    @Test
    public void guestDataMovesToTheNewAccount() throws Exception {
        // The app is in local mode, so this Room data belongs to a guest with no account yet.
        RoomDB db = AppDatabaseProvider.getDatabase(context);
        ClassCompany company = new ClassCompany();
        company.setName("Guest Co");
        company.setDate(new Date().getTime());
        // insert returns the new row id as a long; it is set on the company so the invoices can
        // refer to it.
        company.setId((int) db.companyDao().insert(company));
        ClassRoomInvoice invoice = new ClassRoomInvoice();
        invoice.setNumber("INV-7");
        invoice.setInvoicedate(new Date());
        invoice.setCompany(company.getId());
        // Only the first invoice, INV-7, carries a client signature file; the loop clears it and
        // gives every later invoice its own owner signature.
        invoice.setClientSignature("client.png");
        db.invoiceDao().insert(invoice);
        // Runs for i = 8 to 16, nine more rows through the same object, ten invoices in all.
        for (int i = 8; i < 17; i++) { // ten invoices: the tenth's signature must not take the first's client signature id
            invoice.setNumber("INV-" + i);
            invoice.setClientSignature("");
            invoice.setSignature("owner" + i + ".png");
            db.invoiceDao().insert(invoice);
        }

        // Signing up with guest data in Room moves that data to the new account, as the checks
        // below require.
        newAccount(newEmail("guest"), "guestpass1");

        // The upload succeeded: the local tables are emptied and the server holds the company and the invoices
        assertTrue(db.companyDao().getAll().isEmpty());
        assertTrue(db.invoiceDao().getAll().isEmpty());
        // The stored user id, as written by verification, builds the request identity with an
        // empty token.
        String user = "{\"token\": \"\", \"user_id\": " + Paper.book().read("UserIDKey") + "}";
        JSONArray companies = post("company/list", user).getJSONArray("data");
        assertEquals(1, companies.length());
        assertEquals("Guest Co", companies.getJSONObject(0).getString("company_title"));
        JSONArray invoices = post("invoice/list", user).getJSONArray("data");
        assertEquals(10, invoices.length());
        java.util.Set<String> signatures = new java.util.HashSet<>();
        for (int i = 0; i < invoices.length(); i++) {
            assertEquals("Guest Co", invoices.getJSONObject(i).getString("company_title"));
            // The request has a single closing brace, so replacing it appends invoice_id as a new
            // member of the same object.
            JSONObject row = post("invoice/info", user.replace("}", ", \"invoice_id\": " + invoices.getJSONObject(i).get("invoice_id") + "}"))
                    .getJSONObject("data");
            // INV-7 is checked by its buyer signature, the others by their owner signature; ten
            // distinct values mean no invoice took another's file.
            signatures.add(row.getString(row.getString("invoice_number").equals("INV-7") ? "buyer_signature_id" : "signature_id"));
        }
        assertEquals(10, signatures.size()); // each invoice keeps its own signature
    }

    @Test
    public void signingInBeforeVerifyingResendsTheKeyAndOpensVerification() throws Exception {
        String email = newEmail("late");
        SignUp signUp = launch(SignUp.class);
        fillSignUp(signUp, email, "secret123");
        // The account exists on the server but is left unverified; the first key is kept for
        // comparison.
        started(signUp, VerifyEmail.class);
        String first = key(email);

        // Later, on a fresh install: SignIn knows only what the user types
        Paper.book().destroy();
        SignIn signIn = launch(SignIn.class);
        type(signIn, R.id.et_email, email);
        type(signIn, R.id.et_pass, "secret123");
        click(signIn, R.id.btn_signin);
        // The dialog is shown once SignIn's request has answered, so the test polls for it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.EmailVerification), shadowOf(ask).getTitle().toString());
        // The dialog's positive button, once clicked, asks the server for a new key and then opens
        // VerifyEmail.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VerifyEmail verifyEmail = follow(signIn, VerifyEmail.class);
        // The alert's button had a new key mailed
        String second = key(email);
        assertFalse(first.equals(second));
        // VerifyEmail's own "resend" waits a minute, then mails another
        verifyEmail.findViewById(R.id.ResendCode).performClick();
        // A resend right after the screen opens is refused with a toast; sixty seconds of looper
        // time pass the wait.
        assertEquals(context.getString(R.string.please_wait_for_30_seconds), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        verifyEmail.findViewById(R.id.ResendCode).performClick();
        // Polls until Backend has recorded a third key, which is then typed.
        await(() -> !second.equals(key(email)));
        type(verifyEmail, R.id.EnteredOTP, key(email));
        click(verifyEmail, R.id.BtnVerifyEmail);
        // Verified: back to SignIn, whose sign-in stores the whole account
        await(verifyEmail::isFinishing);
        signIn(signIn, email, "secret123");
        assertEquals(AppMode.SERVER, Paper.book().read("LoginStatus"));
        // The name typed at sign-up, "Ann", is stored by the later sign-in, not by verification.
        assertEquals("Ann", Paper.book().read("UserNameKey"));
        assertNotNull(Paper.book().read("UserIDKey"));
    }

    @Test
    public void profileChangesTheNameAndThePassword() throws Exception {
        String email = newEmail("pat");
        MainScreen main = Robolectric.buildActivity(MainScreen.class, newAccount(email, "secret123")).setup().get();
        passwordNotKept("secret123");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(main, R.id.ll_profile);

        // Editing opens EditProfile with the account's e-mail shown read-only.
        click(main, R.id.profile_tv_name_edit);
        Intent edit = started(main, EditProfile.class);
        EditProfile editProfile = Robolectric.buildActivity(EditProfile.class, edit).setup().get();
        assertEquals(email, ((TextView) editProfile.findViewById(R.id.edit_profile_tv_email)).getText().toString());
        type(editProfile, R.id.edit_profile_et_name, "Patricia");
        click(editProfile, R.id.edit_profile_layout_done);
        await(editProfile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editProfile).getResultCode());
        // Robolectric does not route a result back to its caller, so the test delivers
        // EditProfile's result to MainScreen by hand.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("Patricia", ((TextView) main.findViewById(R.id.profile_tv_name)).getText().toString());

        click(main, R.id.profile_tv_pass_edit);
        EditPassword editPassword = follow(main, EditPassword.class);
        type(editPassword, R.id.edit_password_et_oldpass, "wrong-old");
        type(editPassword, R.id.edit_password_et_newpass, "changed789");
        click(editPassword, R.id.edit_password_layout_updatepass);
        // A wrong old password is shown as str_user_103 on the old-password field, and no password
        // change is applied.
        assertEquals(context.getString(R.string.str_user_103),
                ((EditText) editPassword.findViewById(R.id.edit_password_et_oldpass)).getError().toString());
        type(editPassword, R.id.edit_password_et_oldpass, "secret123");
        click(editPassword, R.id.edit_password_layout_updatepass);
        await(() -> context.getString(R.string.str_password_updated).equals(ShadowToast.getTextOfLatestToast()));
        // The next name change sends this password
        assertEquals("changed789", AppUtils.currentUser.getUserPass());
        passwordNotKept("changed789");

        // The server keeps the new name and accepts only the new password
        String login = "{\"user_email\": \"" + email + "\", \"user_pass\": \"%s\"}";
        // The old password's hash gets "pr_116", while the new one gets "pr_200" together with the
        // updated name.
        assertEquals("pr_116", post("user/login", String.format(login, AppUtils.INSTANCE.md5Hex("secret123")))
                .getString("code"));
        JSONObject user = post("user/login", String.format(login, AppUtils.INSTANCE.md5Hex("changed789")));
        assertEquals("pr_200", user.getString("code"));
        assertEquals("Patricia", user.getJSONObject("data").getString("user_name"));
    }

    @Test
    public void signUpRefusesAMalformedEmailOrAShortPasswordBeforeAnyRequest() throws Exception {
        SignUp signUp = launch(SignUp.class);
        // Removing the "@" gives an address the form must refuse.
        String bad = newEmail("x").replace("@", "");
        fillSignUp(signUp, bad, "secret123");
        assertEquals(context.getString(R.string.invalidEmail),
                ((EditText) signUp.findViewById(R.id.et_mail)).getError().toString());

        String email = newEmail("short");
        // "short" is refused with requiredPass on the password field.
        fillSignUp(signUp, email, "short");
        assertEquals(context.getString(R.string.requiredPass),
                ((EditText) signUp.findViewById(R.id.et_passin)).getError().toString());

        // Real time and a looper pass give any request started in the background a chance to open
        // a screen before the check.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(signUp).getNextStartedActivity());
        // Nothing reached the server: it knows neither address
        for (String address : new String[] {bad, email}) {
            // Both addresses get the same "pr_305" answer from the validate_email act.
            assertEquals("pr_305", post("user/forgotpass", "{\"user_email\": \"" + address + "\", \"act\": \"validate_email\"}")
                    .getString("code"));
        }
    }
}
