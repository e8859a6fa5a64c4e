/*
 * Tests Main: its greeting, the per-user message database, the news view, the sync of private
 * messages from the site and the unread count on the Nachrichten button. It also covers the
 * navigation buttons, the menu's version toast and logout, and the double back press that goes to
 * the home screen.
 */
package ch.ixvavik.detektiv_conanch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTest {

	private Main main() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void greetingDatabaseAndNews() {
		saveLogin(1, "anna", "apfel");
		Main m = main();
		assertEquals("Hallo anna", m.getActionBar().getTitle());
		SQLiteDatabase db = ((superglobal) m.getApplication()).getDB();
		// The database file is named after the user ID and holds the three tables.
		assertTrue(db.getPath().endsWith("Nachrichtensystem_1"));
		assertEquals("3", one("SELECT COUNT(*) FROM sqlite_master WHERE name IN ('Nachrichten','Unterhaltungen','Benutzer')"));
		assertTrue(new savedata(m).getDatenbank_vorhanden());
		// A second Main gets the same database object from the application instead of opening
		// another one.
		assertSame(db, ((superglobal) main().getApplication()).getDB());

		WebView news = (WebView) m.findViewById(R.id.newsView);
		assertEquals("http://www.news-portal.example/mobnews.php", shadowOf(news).getLastLoadedUrl());
		// Returning true keeps links out of the news view and hands them to a VIEW intent instead.
		assertTrue(shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, "http://www.news-portal.example/a.php"));
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.news-portal.example/a.php", view.getDataString());
	}

	@Test
	public void pnSyncInBatchesAndOnlyNewer() throws Exception {
		// 120 conversations involve user 1, and one does not. The site gives at most 50
		// conversations per call, those with the oldest newest message first, and reports how many
		// are left. Import therefore takes three calls: 120 are left at first, then 70, then 20,
		// and the toasts show the last two counts.
		for (int i = 1; i <= 120; i++) {
			conversation(i, "1,2", "B" + i, "2", "");
			message(i, 1410000000L + i, 2, "T" + i, i);
		}
		conversation(121, "2,3", "fremd", "2", "");
		message(121, 1410000500L, 3, "fremd", 121);
		startSite();
		saveLogin(1, "anna", "apfel");
		main();
		assertTrue(ShadowToast.showedToast("PNs synchronisieren"));
		settle();
		assertTrue(ShadowToast.showedToast("PN Import - noch 70 Unterhaltungen"));
		assertTrue(ShadowToast.showedToast("PN Import - noch 20 Unterhaltungen"));
		// Only user 1's 120 conversations and their messages arrive. The site returns every user
		// with an ID above the one sent, so all four users are stored.
		assertEquals("120", one("SELECT COUNT(*) FROM Unterhaltungen"));
		assertEquals("120", one("SELECT COUNT(*) FROM Nachrichten"));
		assertEquals("4", one("SELECT COUNT(*) FROM Benutzer"));
		assertEquals("emil", one("SELECT Benutzername FROM Benutzer WHERE ID = 4"));

		((superglobal) RuntimeEnvironment.getApplication()).getDB().execSQL("UPDATE Unterhaltungen SET Betreff = 'lokal' WHERE ID = 5");
		// A new site message for conversation 7, with a time later than any it held.
		site.data.getJSONArray("messages").put(new JSONObject("{ID:'200',Zeitpunkt:'1420000000',Von:'2',Nachricht:'neu',Unterhaltung:'7',Gelesen:'2'}"));
		main();
		settle();
		// The second sync sends the newest times already stored, so only conversation 7 comes back
		// and is updated. Conversation 5 keeps its local subject, and only the one new message is
		// added.
		assertEquals("lokal", one("SELECT Betreff FROM Unterhaltungen WHERE ID = 5"));
		assertEquals("1420000000", one("SELECT Neustenachricht FROM Unterhaltungen WHERE ID = 7"));
		assertEquals("121", one("SELECT COUNT(*) FROM Nachrichten"));
	}

	@Test
	public void unreadCount() throws Exception {
		// Gelesen lists the IDs of users who have read the conversation. Conversation 1 is unread
		// by user 1 and conversation 2 is read. Conversation 3 is unread, because its list holds
		// 11 and not 1, so IDs must be compared whole. The count is 2.
		conversation(1, "1,2", "a", "2", "");
		conversation(2, "1,2", "b", "2,1", "");
		conversation(3, "1,2", "c", "2,11", "");
		for (int i = 1; i <= 3; i++) message(i, 1410000000L + i, 2, "x", i);
		startSite();
		saveLogin(1, "anna", "apfel");
		// Before settle the sync has not run yet, so the button shows no count.
		assertEquals("Nachrichten", ((Button) main().findViewById(R.id.Nachrichten)).getText());
		settle();
		assertEquals("Nachrichten (2)", ((Button) main().findViewById(R.id.Nachrichten)).getText());
	}

	@Test
	public void chatAndNachrichtenButtons() {
		saveLogin(1, "anna", "apfel");
		Main m = main();
		m.findViewById(R.id.Chat).performClick();
		assertEquals(Chat.class.getName(), nextStarted().getComponent().getClassName());
		m.findViewById(R.id.Nachrichten).performClick();
		assertEquals(PNs.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void versionAndLogout() {
		saveLogin(1, "anna", "apfel");
		Main m = main();
		shadowOf(m).clickMenuItem(R.id.action_settings);
		// The settings item only shows the version as a toast.
		assertEquals("V 0.05 (20.09.2014)", ShadowToast.getTextOfLatestToast());
		// Logout clears the saved user ID and the database flag, then starts login.
		shadowOf(m).clickMenuItem(R.id.action_logout);
		savedata prefs = new savedata(m);
		assertEquals(0, prefs.getUser_id());
		assertFalse(prefs.getDatenbank_vorhanden());
		assertEquals(login.class.getName(), nextStarted().getComponent().getClassName());

		saveLogin(2, "ben", "birne");
		// The next user gets a database of their own under their own ID, and it starts empty.
		assertTrue(((superglobal) main().getApplication()).getDB().getPath().endsWith("Nachrichtensystem_2"));
		assertEquals("0", one("SELECT COUNT(*) FROM Unterhaltungen"));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		saveLogin(1, "anna", "apfel");
		for (Activity a : new Activity[] {main(), Robolectric.buildActivity(login.class).setup().get()}) {
			// The first press only shows the toast. After 2100 ms a press counts as a first press
			// again and starts nothing. A press within the following 1000 ms starts the home
			// screen. Main and login behave the same way.
			a.onBackPressed();
			assertEquals("Drücke nochmals um die App zu schliessen", ShadowToast.getTextOfLatestToast());
			idleFor(2100);
			a.onBackPressed();
			assertNull(nextStarted());
			idleFor(1000);
			a.onBackPressed();
			Intent home = nextStarted();
			assertEquals(Intent.ACTION_MAIN, home.getAction());
			assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		}
	}
}
