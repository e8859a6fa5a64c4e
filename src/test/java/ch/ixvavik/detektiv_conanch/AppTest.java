/*
 * Base for the app's Robolectric tests. Each test gets its own JSON data: users in every login
 * state, a chat list and the newest episode. A test can add to that data before startSite writes
 * it to a temporary file and starts the local site on it. AsyncTasks go to a paused executor, so
 * none runs until settle alternates between the main looper and that executor. Helpers save
 * logins, query the app database, follow started intents and simulate a long press. After each
 * test the site is stopped and queued tasks are dropped.
 */
package ch.ixvavik.detektiv_conanch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import site.Site;

/** Shared base: the site's replacement on data of each test's own, and AsyncTasks run to the end. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Paused, so a test can check with hasQueuedTasks whether a request was queued before any task
	 * runs.
	 */
	protected final PausedExecutorService executor = new PausedExecutorService();
	protected Site site;
	protected JSONObject data;

	@Before
	public void base() throws Exception {
		// Has to be in place before any activity is built, so that every AsyncTask of the test
		// lands in this executor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Only users 1 and 2 are active. Users 3 and 4 produce the blocked and the not-activated
		// login answers. Conversations and messages start empty and are filled by conversation and
		// message before startSite.
		data = new JSONObject("{newestep:'705',chat:['zora','Bea'],conversations:[],messages:[],users:["
				+ "{ID:'1',Benutzername:'anna',password:'apfel',state:'active'},"
				+ "{ID:'2',Benutzername:'ben',password:'birne',state:'active'},"
				+ "{ID:'3',Benutzername:'dora',password:'dattel',state:'blocked'},"
				+ "{ID:'4',Benutzername:'emil',password:'feige',state:'not activated'}]}");
	}

	@After
	public void stopSite() {
		if (site != null) site.stop();
		executor.shutdownNow();
	}

	/**
	 * The site parses the file once, into its own object, so any change after this call has to go
	 * to site.data instead of data.
	 */
	protected void startSite() throws Exception {
		File file = File.createTempFile("site", ".json");
		Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
		site = Site.start(file.getPath());
	}

	/**
	 * Every field is stored as a string because the site reads them with getString and parses
	 * numbers itself. Ordner is always "0".
	 */
	protected void conversation(int id, String beteiligte, String betreff, String gelesen, String geloescht) throws Exception {
		JSONObject c = new JSONObject().put("ID", "" + id).put("Beteiligte", beteiligte).put("Betreff", betreff)
				.put("Gelesen", gelesen).put("Geloescht", geloescht).put("Ordner", "0");
		data.getJSONArray("conversations").put(c);
	}

	/**
	 * Gelesen is set to the sender, so each message counts as read by its sender and nobody else.
	 */
	protected void message(int id, long zeitpunkt, int von, String text, int unterhaltung) throws Exception {
		data.getJSONArray("messages").put(new JSONObject().put("ID", "" + id).put("Zeitpunkt", "" + zeitpunkt)
				.put("Von", "" + von).put("Nachricht", text).put("Unterhaltung", "" + unterhaltung).put("Gelesen", "" + von));
	}

	/** Saves a login as login.java does. */
	protected savedata saveLogin(int id, String name, String pw) {
		savedata prefs = new savedata(RuntimeEnvironment.getApplication());
		prefs.setUser_name(name);
		prefs.setUser_id(id);
		prefs.setUser_pw(pw);
		return prefs;
	}

	/** The first value that a query of the app's database gives. */
	protected String one(String sql, String... args) {
		// The query must return at least one row, since the result of moveToFirst is not checked
		// before column 0 is read.
		Cursor c = ((superglobal) RuntimeEnvironment.getApplication()).getDB().rawQuery(sql, args);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	/** Runs queued AsyncTasks and the main looper until nothing is left. */
	protected void settle() {
		// A task run on the executor may post to the main looper, and that may queue further
		// tasks. The loop therefore repeats until one pass runs no task, and the final idle
		// handles whatever the last tasks posted.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that an intent names, as Android does. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** A press held past the long-press timeout, as a finger does it. */
	protected void longPress(View v) {
		// The 1000 ms of looper time between down and up passes the long-press timeout, so the
		// view's long-click handling fires before the release.
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idleFor(1000);
		v.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
