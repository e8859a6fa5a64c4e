/*
 * Tests the Chat activity against the local site. Opening it with a saved login adds the user to
 * the site's chat list and loads the URL the site answers with. The menu items toggle the user
 * panel and the settings panel, and leaving the screen loads an empty page. open builds and
 * settles the activity, and press clicks a menu item and settles.
 */
package ch.ixvavik.detektiv_conanch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChatTest extends AppTest {
	private static final String CHAT = "http://www.chat-home.example/";
	private ActivityController<Chat> controller;
	private Chat chat;

	private void open(String pw) throws Exception {
		// The site starts only once per test, so a second open in the same test reuses its data
		// and the chat list it built up.
		if (site == null) startSite();
		saveLogin(1, "anna", pw);
		controller = Robolectric.buildActivity(Chat.class).setup();
		chat = controller.get();
		settle();
	}

	private WebView page() {
		return (WebView) chat.findViewById(R.id.chatView);
	}

	private int shown(int id) {
		return chat.findViewById(id).getVisibility();
	}

	private boolean keepsScreenOn() {
		return (chat.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	private void press(int item) {
		shadowOf(chat).clickMenuItem(item);
		settle();
	}

	@Test
	public void openingLoadsTheChatPage() throws Exception {
		open("apfel");
		assertEquals("Zurück", chat.getActionBar().getTitle());
		assertEquals(CHAT, shadowOf(page()).getLastLoadedUrl());
		// The site's chat answer adds the user's name to its chat array when the name is missing
		// there.
		assertTrue(site.data.getJSONArray("chat").toString().contains("anna"));
		assertFalse(keepsScreenOn());

		new savedata(chat).setChat_screenon(true);
		// This password is wrong for user 1, so the site answers with an empty object and no URL
		// is loaded. The screen-on setting saved just before applies anyway.
		open("birne");
		assertNull(shadowOf(page()).getLastLoadedUrl());
		assertTrue(keepsScreenOn());
	}

	@Test
	public void chatUsersPanel() throws Exception {
		open("apfel");
		press(R.id.action_chatuser);
		ListAdapter users = ((ListView) chat.findViewById(R.id.listChatusers)).getAdapter();
		// The logged-in user plus the two names from the data, in the order shown here and not in
		// the order of the site's chat array.
		assertEquals(3, users.getCount());
		assertEquals("anna", users.getItem(0));
		assertEquals("Bea", users.getItem(1));
		assertEquals("zora", users.getItem(2));
		assertEquals(View.VISIBLE, shown(R.id.chatuserlist));
		// A second press this soon leaves the panel shown. Only after another 300 ms of looper
		// time does the next press hide it.
		press(R.id.action_chatuser);
		assertEquals(View.VISIBLE, shown(R.id.chatuserlist));
		idleFor(300);
		press(R.id.action_chatuser);
		assertEquals(View.INVISIBLE, shown(R.id.chatuserlist));
	}

	@Test
	public void settingsPanel() throws Exception {
		open("apfel");
		press(R.id.action_settings);
		assertEquals(View.VISIBLE, shown(R.id.einstellungenwindows));
		Switch standby = (Switch) chat.findViewById(R.id.standbysw);
		Switch aktiv = (Switch) chat.findViewById(R.id.aktivsw);
		// Both switches start unchecked while nothing has been saved.
		assertFalse(standby.isChecked());
		assertFalse(aktiv.isChecked());
		idleFor(300);
		// With settings open, the user-panel item leaves the user list hidden.
		press(R.id.action_chatuser);
		assertEquals(View.INVISIBLE, shown(R.id.chatuserlist));
		// Checking standby saves screen-on and sets the window flag at once. Checking the active
		// switch leaves the saved logoff setting false.
		standby.setChecked(true);
		aktiv.setChecked(true);
		idleFor(300);
		press(R.id.action_settings);
		assertEquals(View.INVISIBLE, shown(R.id.einstellungenwindows));
		savedata prefs = new savedata(chat);
		assertTrue(prefs.getChat_screenon());
		assertFalse(prefs.getChat_logof());
		assertTrue(keepsScreenOn());
	}

	@Test
	public void leavingBlanksThePage() throws Exception {
		open("apfel");
		// Stopping loads empty data into the page. Only after restart and settling is the chat URL
		// loaded again, because it comes from a new request to the site.
		controller.pause().stop();
		assertEquals("", shadowOf(page()).getLastLoadData().data);
		controller.restart().resume();
		settle();
		assertEquals(CHAT, shadowOf(page()).getLastLoadedUrl());

		// Back and the home item each start Main. Back also blanks the page.
		chat.onBackPressed();
		assertEquals("", shadowOf(page()).getLastLoadData().data);
		assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(chat).clickMenuItem(android.R.id.home);
		assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
	}
}
