/*
 * These are Robolectric tests that drive MainActivity through its controller and check pages,
 * swipes, sharing, store links, saved positions, ads and Parse login. setUp grants the
 * network-state permission and makes AsyncTasks run inline. tearDown resets Parse and
 * persistentLogin, so each test initializes afresh. Helpers open the screen, answer the login
 * dialog by filling its two EditTexts, type a page, swipe, and advance the main looper. The login
 * tests need a reachable Parse server.
 */
package info.meltanix.hadisgezer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import info.meltanix.core.ui.ShareText;
import info.meltanix.parse.ParseUtils;

/** The screen's jobs; the cloud ones run against the Parse Server that server/up starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept so that tests can drive pause, stop and destroy themselves.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private SharedPreferences pref;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		// Background work runs on the calling thread, so a page load has finished by the time idle
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Resets Parse, so that the next test's Parse.initialize in ParseUtils configures it
		// again.
		ReflectionHelpers.callStaticMethod(Parse.class, "destroy");
		// The static flag survives from one test to the next, and a test may have cleared it.
		ReflectionHelpers.setStaticField(ParseUtils.class, "persistentLogin", true);
	}

	/** Opens the screen as a user does; a login dialog stays up. */
	private void open() {
		// setup runs create, start and resume, so ParseUtils.initialize may already have shown the
		// login dialog.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Opens the screen, answering a login dialog with Cancel. */
	private void start() {
		open();
		if (ParseUtils.isDialogShowing()) {
			answerLogin("", "", DialogInterface.BUTTON_NEGATIVE);
		}
		idle();
	}

	private void answerLogin(String user, String password, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// This is the LinearLayout from showLoginDialog: child 0 is the user field and child 1 is
		// the password field.
		ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
		((EditText) fields.getChildAt(0)).setText(user);
		((EditText) fields.getChildAt(1)).setText(password);
		dialog.getButton(button).performClick();
		idle();
	}

	private void idle() {
		// Advances 200 ms of looper time, so any work posted within that delay runs.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Runs the main looper's posted work until done holds, for callbacks that wait on the server. */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Allows up to 100 rounds of 50 ms of real time, about 5 s in all, for server replies
		// posted from other threads. It returns quietly on timeout and leaves the verdict to the
		// assertion that follows.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
	}

	private String line() {
		return ((EditText) activity.findViewById(R.id.Line)).getText().toString();
	}

	private String text() {
		return ((TextView) activity.findViewById(R.id.Text)).getText().toString();
	}

	private void goTo(String page) {
		EditText line = activity.findViewById(R.id.Line);
		line.setText(page);
		// Simulates the keyboard's Done key on the page field.
		line.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	/** A gesture on the swipe strip from fromX to toX; the page load it starts is left to run. */
	private void swipe(float fromX, float toX) {
		TextView strip = activity.findViewById(R.id.SwipeNavigation);
		// With y unchanged, ActivitySwipeDetector treats a change of at least 50 dp in x as a
		// swipe, and equal x as a click. Moving from 300 to 10 gives deltaX of -290, which is
		// onRightToLeft.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	private String startedUri() {
		// Each call takes the next started intent from the queue.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void newInstallOpensOnPageOne() {
		start();
		assertEquals("1", line());
		assertEquals("Ravi: Örnek Ravi 1\n\nÖrnek sayfa 1: bu satır yalnızca denemelik bir örnek metindir.\n\nKaynak: Örnek Kaynak 1\n\n", text());
	}

	@Test
	public void pageFieldGoesToTheTypedPage() {
		start();
		goTo("4");
		assertEquals("Ravi: Örnek Ravi 4\n\nÖrnek sayfa 4: dört alanlı bir örnek.\n\nKaynak: \n\n", text());
		swipe(300, 10);
		idle();
		goTo("9999");
		// Out-of-range pages are expected to clamp: 9999 goes to 4 and 0 goes to 1. Text that is
		// not a number shows page 1.
		assertEquals("4", line());
		goTo("0");
		assertEquals("1", line());
		goTo("abc");
		assertEquals("Ravi: Örnek Ravi 1", text().split("\n")[0]);
	}

	@Test
	public void swipesPageAndTapShowsTheHint() throws InterruptedException {
		start();
		swipe(300, 10);
		// Two swipes with no idle between them are expected to advance only one page.
		swipe(300, 10);
		idle();
		assertEquals("2", line());
		swipe(10, 300);
		idle();
		assertEquals("1", line());
		// A right swipe on page 1 is expected to stay on page 1.
		swipe(10, 300);
		idle();
		assertEquals("1", line());
		// Equal x means onClick, which is expected to show the paging hint.
		swipe(100, 100);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sayfa değiştirmek için"));
		List<Runnable> loads = new ArrayList<>();
		// Holds the next load back instead of running it, so that it can finish after pause.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		swipe(300, 10);
		controller.pause();
		Thread load = new Thread(loads.get(0));
		load.start();
		load.join();
		idle();
		// A load that completes after pause must leave the latest dialog closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareSendsTheSelectedPart() {
		start();
		ShareText text = activity.findViewById(R.id.Text);
		// "Ravi: " takes indices 0 to 5, so the range 6 to 10 covers "Örne".
		Selection.setSelection((Spannable) text.getText(), 6, 10);
		ActionMode.Callback callback = text.getCustomSelectionActionModeCallback();
		ActionMode mode = text.startActionMode(callback);
		callback.onActionItemClicked(mode, mode.getMenu().findItem(info.meltanix.core.R.string.SHARE));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser carries the share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Örne", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("text/plain", share.getType());
	}

	@Test
	public void titleBarOpensTheStore() {
		start();
		activity.findViewById(R.id.title_bar_website).performClick();
		assertEquals("market://search?q=pub:examplepublisher", startedUri());
		activity.findViewById(R.id.title_icon).performClick();
		assertEquals("market://details?id=info.meltanix.hadisgezer", startedUri());
	}

	@Test
	public void readingPositionComesBackAndOldScrollKeysGo() throws InterruptedException {
		// A scroll_ key set before start is expected to be gone once scrollsUpdated is true.
		pref.edit().putInt("scroll_1_7", 5).commit();
		start();
		goTo("3");
		// The activity is fully destroyed, so the next start must bring page 3 back from saved
		// state.
		controller.pause().stop().destroy();
		start();
		assertEquals("3", line());
		waitFor(() -> pref.getBoolean("scrollsUpdated", false));
		assertFalse(pref.contains("scroll_1_7"));
	}

	@Test
	public void ratePromptOnTheEleventhResume() {
		// With runCount at 10, this start's resume is expected to prompt after up to 3.5 s of
		// looper time.
		pref.edit().putInt("runCount", 10).commit();
		start();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3500));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.RATEAPP), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=info.meltanix.hadisgezer", startedUri());
	}

	@Test
	public void adsUnlessAdFreeAndInterstitialGateRecordsItsDay() {
		pref.edit().putInt("runCount", 3).commit();
		start();
		ViewGroup adArea = activity.findViewById(R.id.DfpAD);
		assertEquals(1, adArea.getChildCount());
		controller.pause().stop().destroy();
		assertEquals(0, adArea.getChildCount());
		// After destroy, the interstitial gate must have written InterstitialLastRun within 60 s
		// of now.
		assertTrue(System.currentTimeMillis() - pref.getLong("InterstitialLastRun", 0) < 60000);
		// With adFree set, no banner is added to DfpAD.
		pref.edit().putBoolean("adFree", true).commit();
		start();
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.DfpAD)).getChildCount());
	}

	@Test
	public void loginSavesThePageAndAFreshInstallGetsItBack() throws Exception {
		open();
		// nanoTime makes each run's user name new, so signUp does not clash on the server.
		String name = "reader" + System.nanoTime();
		ParseUser user = new ParseUser();
		user.setUsername(name);
		user.setPassword("secret");
		user.signUp();
		// signUp leaves the new user logged in; logging out makes the dialog do the login.
		ParseUser.logOut();
		answerLogin(name, "secret", DialogInterface.BUTTON_POSITIVE);
		goTo("4");
		controller.pause();
		// lastSync appears only once the save has reached the server, so the test waits for it.
		assertFalse(pref.contains("lastSync"));
		waitFor(() -> pref.contains("lastSync"));
		ParseObject record = ParseQuery.getQuery("HadisGezer").whereEqualTo("user", ParseUser.getCurrentUser()).getFirst();
		assertEquals(4, record.getInt("currentPage"));
		controller.stop().destroy();
		// Clearing preferences, logging out and restoring persistentLogin together act as a fresh
		// install. The login must then bring back page 4 from the server.
		pref.edit().clear().commit();
		ParseUser.logOut();
		ReflectionHelpers.setStaticField(ParseUtils.class, "persistentLogin", true);
		open();
		answerLogin(name, "secret", DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> line().equals("4"));
		assertEquals("4", line());
	}

	@Test
	public void wrongPasswordIsToldAndPagingGoesOn() {
		open();
		// A fresh random name cannot log in, so this takes the failure toast path.
		answerLogin("nobody" + System.nanoTime(), "wrong", DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Giriş yapılamadı"));
		assertFalse(ParseUtils.isSuccessfulLogin());
		swipe(300, 10);
		idle();
		// Paging must still work without a user.
		assertEquals("2", line());
	}
}
