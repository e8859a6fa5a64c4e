/*
 * Tests the login screen. Main sends a user with no saved login here, and empty fields or no
 * network are refused before any request is made. Otherwise the site's login answer decides
 * between saving the user and starting Main, or showing the site's error as a toast. press fills
 * both fields, clicks the button and settles the queued request.
 */
package ch.ixvavik.detektiv_conanch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	private login press(String name, String pw) {
		login activity = Robolectric.buildActivity(login.class).setup().get();
		((EditText) activity.findViewById(R.id.etName)).setText(name);
		((EditText) activity.findViewById(R.id.pw)).setText(pw);
		activity.findViewById(R.id.btnPost).performClick();
		settle();
		return activity;
	}

	@Test
	public void startWithoutLoginShowsLogin() {
		Robolectric.buildActivity(Main.class).setup();
		Intent next = nextStarted();
		assertEquals(login.class.getName(), next.getComponent().getClassName());
		login activity = Robolectric.buildActivity(login.class, next).setup().get();
		assertEquals("Login", activity.getActionBar().getTitle());
	}

	@Test
	public void emptyNameOrPasswordSendsNothing() {
		// A password made only of spaces counts as missing, just like an empty name.
		for (String[] input : new String[][] {{"", "apfel"}, {"anna", "   "}}) {
			login activity = Robolectric.buildActivity(login.class).setup().get();
			((EditText) activity.findViewById(R.id.etName)).setText(input[0]);
			((EditText) activity.findViewById(R.id.pw)).setText(input[1]);
			activity.findViewById(R.id.btnPost).performClick();
			// No AsyncTask is queued, which shows that the check happens before any request.
			assertFalse(executor.hasQueuedTasks());
			assertEquals("Benutzer oder Passwort fehlt!", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void noNetwork() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the app see itself as offline, so the network toast appears
		// before any request.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		press("anna", "apfel");
		assertEquals("Bitte aktiviere WLAN oder mobile Daten", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rightLoginIsSavedAndStartsMain() throws Exception {
		// User 2 is active and the password matches, so the site answers with ID 2. The app saves
		// that ID with the name and the password.
		startSite();
		press("ben", "birne");
		assertEquals("Login gespeichert!", ShadowToast.getTextOfLatestToast());
		savedata prefs = new savedata(RuntimeEnvironment.getApplication());
		assertEquals(2, prefs.getUser_id());
		assertEquals("ben", prefs.getUser_name());
		assertEquals("birne", prefs.getUser_pw());
		assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void siteRefusalsSaveNothing() throws Exception {
		startSite();
		// Each case hits one branch of the site's login: unknown name, blocked, not activated and
		// wrong password. Every such answer carries id "0", so nothing is saved and no activity
		// starts.
		String[][] cases = {{"nobody", "x", "Benutzer existiert nicht!"}, {"dora", "dattel", "Der Account ist gesperrt!"},
				{"emil", "feige", "Der Account wurde noch nicht aktiviert!"}, {"anna", "birne", "Ein falsches Passwort wurde eingegeben!"}};
		for (String[] c : cases) {
			press(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, new savedata(RuntimeEnvironment.getApplication()).getUser_id());
		assertNull(nextStarted());
	}

	@Test
	public void siteNotRunning() {
		// No site is started here, so the request cannot connect and the connection-error toast
		// shows.
		press("anna", "apfel");
		assertEquals("Es ist ein Verbindungsfehler aufgetreten", ShadowToast.getTextOfLatestToast());
	}
}
