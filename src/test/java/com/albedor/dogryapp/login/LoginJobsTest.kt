/*
 * Drives the app's login, registration, social sign-in, password reset, base URL and logout flows
 * under Robolectric against the ApiServer that ServerTest starts for each test, then checks what
 * lands in CommonPrefs and AppPrefs and which activity is started next. Screens come from
 * Robolectric's activity controller, and small helpers type into fields, click views, and read
 * field errors and the progress view. Server answers arrive on other threads, so every step that
 * depends on them goes through waitFor, which idles the main looper until a condition holds. Snack
 * texts are read by reflection from the app's static snack queue. The assertions expect user id 1
 * for the player and 2 for the next account the server creates.
 */
package com.albedor.dogryapp.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.albedor.dogryapp.AppPrefs
import com.albedor.dogryapp.R
import com.albedor.dogryapp.ServerTest
import com.albedor.dogryapp.model.User
import com.albedor.dogryapp.network.UserRepository
import com.albedor.dogryapp.network.deviceIdSha
import com.albedor.dogryapp.network.providers.ApiError
import io.reactivex.Observable
import com.albedor.dogryapp.utills.CommonPrefs
import com.albedor.dogryapp.view.activities.intro.IntroActivity
import com.albedor.dogryapp.view.activities.login.HunterLoginActivity
import com.albedor.dogryapp.view.activities.main.HunterActivity
import com.albedor.dogryapp.view.activities.register.HunterRegisterActivity
import com.albedor.dogryapp.view.activities.resetpass.ResetPassActivity
import com.albedor.dogryapp.view.activities.setnewpass.SetNewPassActivity
import com.google.android.gms.auth.api.signin.LocalSignInActivity
import com.google.android.material.snackbar.Snackbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.ApiServer
import okhttp3.OkHttpClient
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

class LoginJobsTest : ServerTest() {

    /**
     * The seeded account whose password is "secret1"; the reset test later changes it to
     * "newpass1".
     */
    private val player = "player@mail.example"

    /**
     * Runs before each test so no token or user id from an earlier test is left, since several
     * tests assert that the token stays null.
     */
    @Before
    fun device() {
        CommonPrefs.clear()
    }

    /** Lets the snacks shown so far time out, so the app's snack queue is free again. */
    @After
    fun passSnacks() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

    /**
     * setup() takes the activity through create, start and resume, so its views and listeners
     * exist on return; a null intent means Robolectric's default intent for the class.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun loginScreen() = start(HunterLoginActivity::class.java)

    /**
     * The !! makes a test fail at once if the id is not in the current screen's layout.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    /**
     * Both fields are filled before the click so validation sees both values; the register form
     * passes R.id.registerButton in place of the default.
     */
    private fun Activity.submit(email: String, password: String, button: Int = R.id.loginButton) {
        type(R.id.emailView, email)
        type(R.id.passwordView, password)
        click(button)
    }

    /**
     * Null when the field shows no error; the CharSequence is turned into a String so it can be
     * compared with getString.
     */
    private fun Activity.errorOf(id: Int) = findViewById<TextView>(id)!!.error?.toString()

    /**
     * The screen counts as busy while the progress view is visible, which is while a request is in
     * flight.
     */
    private fun Activity.busy() = findViewById<View>(R.id.progressView)!!.visibility == View.VISIBLE

    /**
     * nextStartedActivity takes the intent off Robolectric's list, so the polled value is kept and
     * returned rather than read a second time.
     */
    private fun Activity.waitForStarted(): Intent {
        var next: Intent? = null
        waitFor { next = shadowOf(this).nextStartedActivity; next != null }
        return next!!
    }

    /** The activity started for a result, taken from both lists Robolectric keeps. */
    private fun Activity.startedForResult() = shadowOf(this).nextStartedActivityForResult!!.also { shadowOf(this).nextStartedActivity }

    /** Every activity started since the last call (Robolectric keeps one list for the app). */
    private fun started() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

    /**
     * Compares class names; an intent with no component gives null and fails the assertion.
     */
    private fun Intent.opens(cls: Class<*>) = assertEquals(cls.name, component?.className)

    /** Texts of the app's snacks, shown or waiting: the app keeps one queue of them. */
    @Suppress("UNCHECKED_CAST")
    private fun snacks() = (Class.forName("com.albedor.dogryapp.view.activities.SnackKt").getDeclaredField("snackbarQueue")
        .apply { isAccessible = true }.get(null) as List<Snackbar>).map { it.view.findViewById<TextView>(R.id.textView)!!.text.toString() }

    /** Runs the action and waits until it has brought one more snack with this text. */
    private fun expectSnack(text: String, action: () -> Unit) {
        // The queue keeps earlier snacks, so only a rise in this text's count proves that the
        // action showed a new one.
        val before = snacks().count { it == text }
        action()
        waitFor { snacks().count { it == text } > before }
    }

    /**
     * index follows the order of the spans in the text: span 0 of the register screen opens login,
     * span 1 of the login screen opens the reset screen.
     */
    private fun TextView.clickSpan(index: Int) =
        (text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[index].onClick(this) }

    /** Logs the seeded player in through the login screen and opens the main screen it goes to. */
    private fun mainScreen(): HunterActivity {
        AppPrefs.tutorialPassed = true
        val login = loginScreen()
        login.submit(player, "secret1")
        return start(HunterActivity::class.java, login.waitForStarted())
    }

    @Test
    fun emailLoginStoresSessionRegistersDeviceAndOpensMain() {
        // Starts false so the later assertTrue shows that the login flow switched it on.
        AppPrefs.isSurveyEnabled = false
        // what the HTTP client logs (on a JVM it logs through java.util.logging)
        val logged = CopyOnWriteArrayList<String>()
        // Listens to the OkHttpClient logger to see what the HTTP client writes while the login
        // runs.
        val logger = Logger.getLogger(OkHttpClient::class.java.name)
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        logger.addHandler(handler)
        val login = loginScreen()
        login.submit(player, "secret1")
        login.waitForStarted().opens(HunterActivity::class.java)
        logger.removeHandler(handler)
        // The login request was logged, yet no message contains the password or the stored session
        // token.
        assertTrue(logged.any { "/login" in it })
        assertFalse(logged.any { "secret1" in it || CommonPrefs.token!! in it })
        assertNotNull(CommonPrefs.token)
        assertEquals(1, CommonPrefs.userId)
        assertTrue(AppPrefs.isSurveyEnabled)
        // Device registration finishes after the main screen opens, so the test polls until the
        // server holds a push token for this device's id hash.
        waitFor { server.pushTokenFor(deviceIdSha) != null }
    }

    @Test
    fun loginAndRegisterFormsCheckFieldsAndSendNothing() {
        val required = R.string.error_field_required
        val badEmail = R.string.error_invalid_email
        val shortPass = R.string.error_invalid_password
        // Each pair is a form and the button that submits it; both forms must share the same
        // checks.
        for ((cls, button) in listOf(HunterLoginActivity::class.java to R.id.loginButton,
                HunterRegisterActivity::class.java to R.id.registerButton)) {
            val screen = start(cls)
            // Each case is (email, password) to (expected email error, expected password error),
            // null meaning no error; for example "abcd" passes the email check and fails only the
            // password length.
            for ((input, errors) in listOf(
                    ("" to "secret1") to (required to null),
                    ("player.mail.example" to "") to (badEmail to required),
                    (player to "abcd") to (null to shortPass))) {
                screen.submit(input.first, input.second, button)
                assertEquals(errors.first?.let(screen::getString), screen.errorOf(R.id.emailView))
                assertEquals(errors.second?.let(screen::getString), screen.errorOf(R.id.passwordView))
                assertFalse(screen.busy())
            }
            // Lets any queued work run, so a request that had been sent would show up as a token
            // or a started screen.
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(CommonPrefs.token)
            assertNull(shadowOf(screen).nextStartedActivity)
        }
    }

    @Test
    fun wrongCredentialsShowServerMessageAndRefusedDeviceLogsOut() {
        val login = loginScreen()
        // The wrong password yields the invalid_credentials snack and the form stays usable.
        expectSnack(login.getString(R.string.invalid_credentials)) { login.submit(player, "wrong-pass") }
        assertFalse(login.busy())
        assertNull(CommonPrefs.token)
        // The device goes to a Facebook user first, so the server refuses it for the player.
        login.click(R.id.facebookLoginButton)
        login.waitForStarted().opens(HunterActivity::class.java)
        // Drops the Facebook session so the player's login starts from a logged-out device.
        CommonPrefs.clear()
        val again = loginScreen()
        again.submit(player, "secret1")
        // The progress view going away means the refused answer has arrived.
        waitFor { !again.busy() }
        assertNull(CommonPrefs.token)
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun registerCreatesUserAndGoesOnAsLogin() {
        val register = start(HunterRegisterActivity::class.java)
        register.submit("new@mail.example", "secret2", R.id.registerButton)
        // Registration stores the session and hands on to the login screen instead of opening main
        // itself.
        val toLogin = register.waitForStarted()
        toLogin.opens(HunterLoginActivity::class.java)
        assertNotNull(CommonPrefs.token)
        assertEquals(2, CommonPrefs.userId)
        // Started with that intent, the login screen goes straight on to main without typing.
        start(HunterLoginActivity::class.java, toLogin).waitForStarted().opens(HunterActivity::class.java)
        // The device is registered once: no second main screen follows.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // started() drains every start since the last check; none of them may be a second main
        // screen.
        assertTrue(started().none { it.component?.className == HunterActivity::class.java.name })
    }

    @Test
    fun registerTakenEmailShowsServerMessageAndLinksToLogin() {
        val register = start(HunterRegisterActivity::class.java)
        expectSnack(register.getString(R.string.email_taken)) { register.submit(player, "secret1", R.id.registerButton) }
        assertNull(CommonPrefs.token)
        // The form is back, so the email can be corrected.
        assertFalse(register.busy())
        assertEquals(View.VISIBLE, register.findViewById<View>(R.id.registerFormView)!!.visibility)
        // Span 0 of the register screen's extra text opens the login screen.
        register.findViewById<TextView>(R.id.extraTextView)!!.clickSpan(0)
        shadowOf(register).nextStartedActivity.opens(HunterLoginActivity::class.java)
    }

    @Test
    fun facebookLoginGoesOnAsLogin() {
        val login = loginScreen()
        // A user load that fails after the login shows its error and gives the form back.
        UserRepository.override = object : UserRepository {
            override fun getUser() = Observable.error<User>(ApiError(login.getString(R.string.unknown_error), 500))
        }
        expectSnack(login.getString(R.string.unknown_error)) { login.click(R.id.facebookLoginButton) }
        // Cleared so that the second click uses the real repository and succeeds.
        UserRepository.override = null
        assertFalse(login.busy())
        login.click(R.id.facebookLoginButton)
        login.waitForStarted().opens(HunterActivity::class.java)
        assertEquals(2, CommonPrefs.userId)
    }

    @Test
    fun googleLoginGoesThroughSignInScreenAndOnAsLogin() {
        val login = loginScreen()
        login.click(R.id.googleLoginButton)
        // Taken from both lists so the later waitForStarted does not pick up this sign-in intent.
        val signIn = login.startedForResult()
        signIn.intent.opens(LocalSignInActivity::class.java)
        // A sign-in answer without an account is reported, and nothing is sent.
        expectSnack(login.getString(R.string.unknown_error)) {
            // An empty result intent carries no account.
            shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
        }
        assertNull(CommonPrefs.token)
        // Runs the sign-in screen itself and passes its real result code and intent back to the
        // login screen.
        val local = shadowOf(start(LocalSignInActivity::class.java, signIn.intent))
        shadowOf(login).receiveResult(signIn.intent, local.resultCode, local.resultIntent)
        login.waitForStarted().opens(HunterActivity::class.java)
        assertEquals(2, CommonPrefs.userId)
    }

    @Test
    fun passwordResetWithCodeChangesPassword() {
        val login = loginScreen()
        login.findViewById<TextView>(R.id.extraTextView)!!.clickSpan(1)
        val toReset = login.startedForResult()
        val reset = start(ResetPassActivity::class.java, toReset.intent)
        reset.type(R.id.emailView, player)
        reset.click(R.id.processButton)
        val toSet = reset.waitForStarted()
        // The server recorded a reset code for the player, which the set-password screen needs.
        assertNotNull(server.resetCodeFor(player))
        val set = start(SetNewPassActivity::class.java, toSet)
        set.type(R.id.newPassView, "newpass1")
        set.type(R.id.codeView, "wrong")
        // A wrong code brings the server's message and leaves the screen open for another try.
        expectSnack("Invalid reset code") { set.click(R.id.processButton) }
        assertFalse(set.isFinishing)
        set.type(R.id.codeView, server.resetCodeFor(player))
        set.click(R.id.processButton)
        waitFor { set.isFinishing }
        // Each result goes back as the framework hands it on: set -> reset -> login.
        shadowOf(reset).receiveResult(toSet, shadowOf(set).resultCode, null)
        assertTrue(reset.isFinishing)
        expectSnack(login.getString(R.string.reset_pass_success)) {
            shadowOf(login).receiveResult(toReset.intent, shadowOf(reset).resultCode, null)
        }
        login.submit(player, "newpass1")
        login.waitForStarted().opens(HunterActivity::class.java)
    }

    @Test
    fun baseUrlPromptPointsNextCallsThere() {
        // A second server is started while AppPrefs still points at the first, so the prompt must
        // show the old URL; reassigning server makes the @After stop the new one.
        val old = server
        server = ApiServer.start(0)
        val login = loginScreen()
        login.click(R.id.baseUrlButton)
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        val field = shadowOf(prompt).view as EditText
        assertEquals(old.baseUrl(), field.text.toString())
        field.setText(server.baseUrl())
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(server.baseUrl(), AppPrefs.baseUrl)
        // With the first server stopped, a successful login proves that calls now go to the URL
        // typed into the prompt.
        old.stop()
        login.submit(player, "secret1")
        login.waitForStarted().opens(HunterActivity::class.java)
    }

    @Test
    fun logoutFromMenuClearsSessionAndOpensIntro() {
        val main = mainScreen()
        // Empties the list of starts so that afterwards it holds only what the logout started.
        started()
        main.click(R.id.logoutView)
        assertNull(CommonPrefs.token)
        assertNull(CommonPrefs.userId)
        assertTrue(main.isFinishing)
        assertEquals(listOf(IntroActivity::class.java.name), started().map { it.component?.className })
    }

    @Test
    fun unauthorizedAnswerLogsOutToIntroWithMessage() {
        AppPrefs.tutorialPassed = true
        // Looks logged in locally, but the server rejects this token, and that answer must log the
        // app out.
        CommonPrefs.token = "ended-session"
        CommonPrefs.userId = 1
        val main = start(HunterActivity::class.java)
        var intro: Intent? = null
        // The intro screen is started after the rejected call returns, so the test polls the list
        // of starts for it.
        waitFor {
            intro = started().firstOrNull { it.component?.className == IntroActivity::class.java.name }
            intro != null
        }
        assertNull(CommonPrefs.token)
        assertNull(CommonPrefs.userId)
        assertTrue(main.isFinishing)
        // The unauthorized message is shown once the intro screen runs with the intent the logout
        // produced.
        expectSnack(main.getString(R.string.unauthorized_error)) { start(IntroActivity::class.java, intro) }
    }
}
