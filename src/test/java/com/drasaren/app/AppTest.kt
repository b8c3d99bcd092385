package com.drasaren.app

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.drasaren.app.data.local.SessionStore
import com.drasaren.app.data.remote.clerk.ClerkNativeInterceptor
import com.drasaren.app.data.remote.clerk.ClerkSessionTokenProvider
import com.drasaren.app.data.remote.drasaren.DrasarenAuthInterceptor
import com.drasaren.app.data.repository.AuthRepository
import com.drasaren.app.data.repository.ProfileRepository
import com.drasaren.app.di.NetworkModule
import com.drasaren.app.domain.model.Profile
import com.drasaren.app.tv.TvActivity
import com.drasaren.stubs.StandIns
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.RuntimeEnvironment

/**
 * Base of the job tests: the stand-ins run, the app points at them, the stored session is wiped before each
 * test, and the real activities start with the real Application and Hilt graph.
 */
abstract class AppTest {
    /**
     * An empty rule: activities are launched by ActivityScenario, and the rule only gives access
     * to their Compose trees.
     */
    @get:Rule val compose = createEmptyComposeRule()

    val standIns: StandIns = StandIns.start()
    /**
     * The Application Robolectric created for this test.
     */
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The app's own data classes, joined as the Hilt graph joins them, for setting up a signed-in state. */
    // The app's own SessionStore (its Hilt singleton, made with the Application before the test): it caches the
    // Clerk client token in memory, so a second instance's sign-in would stay unseen by the app.
    private val session by lazy {
        // Reads the Application's generated Hilt component and takes its SessionStore provider
        // field by reflection, which yields the singleton the app itself uses.
        val component = (context as dagger.hilt.internal.GeneratedComponentManagerHolder).componentManager().generatedComponent()
        val provider = component.javaClass.getDeclaredField("sessionStoreProvider").apply { isAccessible = true }.get(component)
        (provider as javax.inject.Provider<*>).get() as SessionStore
    }
    private val gson = NetworkModule.provideGsonFactory()
    /**
     * The Clerk client goes through the same session's interceptor, so codes and tokens land in
     * the store the app reads.
     */
    private val clerkApi by lazy { NetworkModule.provideClerkApi(NetworkModule.provideClerkClient(ClerkNativeInterceptor(session)), gson) }
    /**
     * The token provider takes the Clerk API lazily through a function and shares the session.
     */
    private val tokens by lazy { ClerkSessionTokenProvider({ clerkApi }, session) }
    private val auth by lazy { AuthRepository(clerkApi, session, tokens) }
    val profiles by lazy {
        // The same Drasaren client as drasarenApi below, wrapped with the session for profile
        // creation and selection.
        ProfileRepository(NetworkModule.provideDrasarenApi(NetworkModule.provideDrasarenClient(DrasarenAuthInterceptor(tokens)), gson), session)
    }

    /** The app's own API client against the stand-in, as the signed-in account (for checking what the stand-in holds). */
    val drasarenApi by lazy {
        // Its auth interceptor takes tokens from the shared provider, so calls act as whichever
        // account the test signed in last.
        NetworkModule.provideDrasarenApi(NetworkModule.provideDrasarenClient(DrasarenAuthInterceptor(tokens)), gson)
    }

    // The session's DataStore lives as long as the test JVM's class loader: start each test signed out.
    @Before fun signedOut() = runBlocking { session.clear() }

    // Compose keeps one AndroidUiDispatcher for the process, bound to the Choreographer of the first test;
    // Robolectric makes a new Choreographer for each test, so later tests would wait for frames that never come
    // ("Compose did not get idle"): bind it to this test's Choreographer.
    @Before fun rebindComposeChoreographer() {
        // Takes the dispatcher out of the Main coroutine context by its ContinuationInterceptor
        // key.
        val dispatcher = androidx.compose.ui.platform.AndroidUiDispatcher.Main[kotlin.coroutines.ContinuationInterceptor]
        // The private choreographer field is replaced through reflection with this test's
        // Choreographer instance.
        org.robolectric.util.ReflectionHelpers.setField(dispatcher, "choreographer", android.view.Choreographer.getInstance())
    }

    /**
     * Recorded so closeActivities can close it after the test.
     */
    fun launchPhone(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { launched += it }

    fun launchTv(): ActivityScenario<TvActivity> {
        // Qualifiers are set before launch, so the activity starts with TV resources and a
        // landscape TV screen size.
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-television-xhdpi")
        return ActivityScenario.launch(TvActivity::class.java).also { launched += it }
    }

    // An activity left running after its test keeps acting on the session store, which all tests of the JVM
    // share (refreshes, token requests): each test closes the activities it started.
    private val launched = mutableListOf<ActivityScenario<*>>()

    /**
     * Each close runs in runCatching, so one failing close does not leave the others open.
     */
    @After fun closeActivities() = launched.forEach { runCatching { it.close() } }

    /** Signs [email] in through the app's own sign-in code against the stand-in, as the code screen does. */
    fun signIn(email: String) = runBlocking {
        val attempt = auth.requestCode(email).getOrThrow()
        auth.verifyCode(attempt, standIns.clerk().lastCode(email)).getOrThrow()
    }

    /** Signs in and makes a new profile the active one. */
    fun signInWithProfile(email: String, name: String = "Awa", pin: String? = null): Profile = runBlocking {
        signIn(email)
        // The first avatar variant offered for the name.
        val avatar = ProfileRepository.avatarVariants(name).first().url
        // Creates the profile with the optional PIN and selects it, so the app opens past profile
        // choice.
        profiles.create(name, avatar, pin).getOrThrow().also { profiles.select(it) }
    }

    fun node(text: String, substring: Boolean = true): SemanticsNodeInteraction = compose.onNode(hasText(text, substring))

    /**
     * Polls up to 15 s by default for at least one matching node; waitUntil throws on timeout.
     */
    fun waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 15_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    fun waitForText(text: String, substring: Boolean = true, timeoutMs: Long = 15_000) =
        waitFor(hasText(text, substring), timeoutMs)

    /**
     * Waits for the text first, then clicks the first match, since several nodes can share a text.
     */
    fun click(text: String, substring: Boolean = true) {
        waitForText(text, substring)
        compose.onAllNodes(hasText(text, substring))[0].performClick()
        // Idles after the click, so the next step sees the new screen.
        compose.waitForIdle()
    }

    /**
     * Lets the app run (main looper idled, real time passing) until [check] holds, e.g. a stand-in's state.
     * Unlike compose.waitUntil, the app's coroutines resumed by network answers keep running meanwhile.
     */
    fun waitUntilTrue(timeoutMs: Long = 15_000, check: suspend () -> Boolean) {
        // The deadline is fixed before the first check, so a slow check also uses up the timeout.
        val end = System.currentTimeMillis() + timeoutMs
        // The check can suspend, for instance on a network call, so each round runs it under
        // runBlocking.
        while (!runBlocking { check() }) {
            // Fails with the message once the deadline has passed and the condition is still
            // false.
            check(System.currentTimeMillis() < end) { "condition still false after $timeoutMs ms" }
            Thread.sleep(100)
            // Sleeping in real time and then idling Compose is what lets network answers and the
            // app's coroutines move between checks.
            compose.waitForIdle()
        }
    }

    /** Scrolls the outermost lazy list until a node showing [text] is composed. */
    fun scrollTo(text: String) {
        // Waits for a scrollable lazy list before trying to scroll it.
        waitFor(hasScrollToIndexAction())
        // The list may still be loading what it shows: try again until the node is there.
        compose.waitUntil(15_000) {
            // A scroll fails while the target is not yet among the list's items; runCatching turns
            // that failure into another try until the 15 s run out.
            runCatching { compose.onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(hasText(text, substring = true)) }.isSuccess
        }
        compose.waitForIdle()
    }

    fun type(fieldLabel: String, value: String) {
        // A text field whose shown text, such as its label, holds fieldLabel.
        val field = hasSetTextAction() and hasText(fieldLabel, substring = true)
        waitFor(field)
        // performTextInput adds the value to whatever the field already holds.
        compose.onNode(field).performTextInput(value)
        compose.waitForIdle()
    }

    companion object {
        /**
         * Robolectric creates the Application (whose injected RemoteLogSender builds the API client with its base
         * URL) before the test instance, so the stand-ins' address must be set before the first test of a JVM.
         */
        @org.junit.BeforeClass @JvmStatic fun pointAtStandIns() { StandIns.start() }
    }
}
