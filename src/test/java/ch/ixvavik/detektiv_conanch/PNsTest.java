/*
 * Tests the PN screen after Main has synced conversations from the local site. It covers the
 * conversation list with its dates and read state, and opening a conversation, which shows its
 * messages and marks it read locally and then on the site. It also covers replying and the back
 * steps from messages to the list to Main. synced builds the data around today's midnight and
 * leaves p on a fresh PNs activity.
 */
package ch.ixvavik.detektiv_conanch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PNsTest extends AppTest {
	private PNs p;
	private long today;

	/** Conversations as the site holds them, synced by Main, then the PN screen. */
	private void synced() throws Exception {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// This is one second after local midnight, so today + 60 and today fall on today, while
		// today - 3600 and today - 7200 fall on yesterday, whatever time the test runs.
		today = c.getTimeInMillis() / 1000 + 1;
		// Conversation 1 is unread by user 1 and has a message from user 9, who has no entry among
		// the site's users. Conversation 2 is already read by user 1. Conversation 4 lists user 1
		// in Geloescht.
		conversation(1, "1,2", "Treffen", "2", "");
		message(1, today + 60, 2, "<b>fett</b>", 1);
		message(2, today - 3600, 1, "gestern", 1);
		message(3, 1410000000L, 9, "alt", 1);
		conversation(2, "1,3,9", "Fall", "3,1", "");
		message(4, today - 7200, 3, "x", 2);
		conversation(3, "1,2", "Alt", "2", "");
		message(5, 1410000000L, 2, "x", 3);
		conversation(4, "1,2", "Weg", "2", "4,1");
		message(6, today, 2, "x", 4);
		startSite();
		saveLogin(1, "anna", "apfel");
		Robolectric.buildActivity(Main.class).setup();
		settle();
		p = Robolectric.buildActivity(PNs.class).setup().get();
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private View view(int id) {
		return p.findViewById(id);
	}

	private TableRow row(int table, int i) {
		return (TableRow) ((TableLayout) view(table)).getChildAt(i);
	}

	private boolean looksRead(TableRow row) {
		return ((ColorDrawable) row.getBackground()).getColor() == 0 && row.findViewById(R.id.borderline23).getVisibility() == View.VISIBLE;
	}

	private String time(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	private boolean listShows() {
		return view(R.id.Unterhaltungenanzeigen).getVisibility() == View.VISIBLE
				&& view(R.id.Nachrichtentabelleanzeigen).getVisibility() == View.GONE;
	}

	@Test
	public void conversationList() throws Exception {
		for (int i = 10; i < 60; i++) {
			conversation(i, "1,2", "F" + i, "2", "");
			message(i, 1300000000L + i, 2, "x", i);
		}
		synced();
		TableLayout table = (TableLayout) view(R.id.Unterhaltungstabelle);
		// With the 50 extra conversations, 54 are synced. The one user 1 deleted is left out, the
		// rest are sorted newest first, and the table stops at 50 rows.
		assertEquals(50, table.getChildCount());
		TableRow first = row(R.id.Unterhaltungstabelle, 0);
		// Subject and sender texts end in two spaces.
		assertEquals("Treffen  ", text(first, R.id.Unterhaltungsbetreff));
		// The other participants are shown by name. ID 9 has no stored name, so it appears as the
		// bare ID.
		assertEquals("ben  ", text(first, R.id.Unterhaltungvon));
		// Today's and yesterday's dates are shown as words with the time, and older ones as
		// dd.MM.yy.
		assertEquals("Heute", text(first, R.id.Datum));
		assertEquals(time(today + 60, "HH:mm"), text(first, R.id.Uhrzeit));
		// Conversation 1 is not yet read by user 1, so it is drawn as unread. Conversation 2 is
		// drawn with no background colour and a visible border.
		assertFalse(looksRead(first));
		TableRow second = row(R.id.Unterhaltungstabelle, 1);
		assertEquals("dora, 9  ", text(second, R.id.Unterhaltungvon));
		assertEquals("Gestern", text(second, R.id.Datum));
		assertTrue(looksRead(second));
		assertEquals(time(1410000000L, "dd.MM.yy"), text(row(R.id.Unterhaltungstabelle, 2), R.id.Datum));
		// Row 3 is F59, the newest of the extra conversations, because the deleted conversation 4
		// is skipped.
		assertEquals("F59  ", text(row(R.id.Unterhaltungstabelle, 3), R.id.Unterhaltungsbetreff));
	}

	@Test
	public void openingShowsMessagesAndMarksRead() throws Exception {
		synced();
		TableRow first = row(R.id.Unterhaltungstabelle, 0);
		first.performClick();
		assertFalse(listShows());
		TableRow newest = row(R.id.Nachrichtentabelle, 0);
		assertEquals("ben", text(newest, R.id.Nachrichtenvon));
		// The message is rendered as HTML, so the shown text holds no tags.
		assertEquals("fett", text(newest, R.id.nachrichteninhalt));
		assertEquals("Heute, " + time(today + 60, "HH:mm"), text(newest, R.id.uhrzeitdatum));
		// Messages are listed newest first. A sender without a stored name shows as unknown, with
		// the full date.
		assertEquals("Gestern, " + time(today - 3600, "HH:mm"), text(row(R.id.Nachrichtentabelle, 1), R.id.uhrzeitdatum));
		TableRow old = row(R.id.Nachrichtentabelle, 2);
		assertEquals("Unbekannt", text(old, R.id.Nachrichtenvon));
		assertEquals(time(1410000000L, "dd.MM.yy, HH:mm"), text(old, R.id.uhrzeitdatum));
		assertTrue(looksRead(first));
		// User 1 is added to Gelesen locally at once, and on the site only once the queued request
		// has run.
		assertEquals("2,1", one("SELECT Gelesen FROM Unterhaltungen WHERE ID = 1"));
		settle();
		assertEquals("2,1", site.data.getJSONArray("conversations").getJSONObject(0).getString("Gelesen"));

		p = Robolectric.buildActivity(PNs.class).setup().get();
		assertTrue(looksRead(row(R.id.Unterhaltungstabelle, 0)));
		// The opened conversation is already read, so opening it through its inner layout queues
		// no new request.
		row(R.id.Unterhaltungstabelle, 0).findViewById(R.id.relativlayout1).performClick();
		assertFalse(listShows());
		assertFalse(executor.hasQueuedTasks());
	}

	private void reply(String text) {
		row(R.id.Unterhaltungstabelle, 0).performClick();
		TableLayout messages = (TableLayout) view(R.id.Nachrichtentabelle);
		int rows = messages.getChildCount();
		// The test expects two long presses on the message table and one on its container to add a
		// reply row at the top, with user 1 as sender.
		longPress(messages);
		longPress(messages);
		longPress(view(R.id.Nachrichtentabelleanzeigen));
		assertEquals(rows + 1, messages.getChildCount());
		assertEquals("anna", text(row(R.id.Nachrichtentabelle, 0), R.id.Nachrichtenvon));
		((EditText) view(R.id.editNachricht)).setText(text);
		view(R.id.absenden).performClick();
		// Sending returns to the list at once, and the send request runs on settle.
		assertTrue(listShows());
		settle();
	}

	@Test
	public void replyingSendsToTheSite() throws Exception {
		synced();
		reply("Bis <i>gleich</i>");
		assertEquals("Die Nachricht wurde erfolgreich verschickt", ShadowToast.getTextOfLatestToast());
		// Index 6 is the seventh message, the six from the data plus the reply. The site gives the
		// reply the next free ID and user 1 as sender.
		JSONObject sent = site.data.getJSONArray("messages").getJSONObject(6);
		assertEquals("Bis <i>gleich</i>", sent.getString("Nachricht"));
		assertEquals("1", sent.getString("Von"));
		assertEquals("1", sent.getString("Unterhaltung"));
		p.onBackPressed();
		assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());

		// Main's next sync brings the sent message into the local database.
		Robolectric.buildActivity(Main.class).setup();
		settle();
		assertEquals("1", one("SELECT Von FROM Nachrichten WHERE Nachricht = ?", "Bis <i>gleich</i>"));

		// With user 1 no longer a participant, the site answers sendepn 0. The failure toast shows
		// and nothing is added, so there are still 7 messages.
		site.data.getJSONArray("conversations").getJSONObject(0).put("Beteiligte", "2");
		reply("abgelehnt");
		assertEquals("Die Nachricht wurde nicht verschickt (Sry Beta und so)", ShadowToast.getTextOfLatestToast());
		assertEquals(7, site.data.getJSONArray("messages").length());
	}

	@Test
	public void backGoesFromMessagesToListToMain() throws Exception {
		synced();
		// Back and the home item behave alike. The first goes from the messages to the list
		// without starting anything, and the second starts Main.
		for (int home = 0; home < 2; home++) {
			row(R.id.Unterhaltungstabelle, 0).performClick();
			if (home == 0) p.onBackPressed(); else shadowOf(p).clickMenuItem(android.R.id.home);
			assertTrue(listShows());
			assertNull(nextStarted());
			if (home == 0) p.onBackPressed(); else shadowOf(p).clickMenuItem(android.R.id.home);
			assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
		}
	}
}
