/*
 * Tests the episode pickers and the player. Main's Episoden button opens the German or the
 * Japanese picker according to the saved language, and the seek bar pages the grid in steps of 20
 * episodes. A tapped cell starts Videoplayer with its episode number and language, and the
 * Japanese picker learns the newest episode from the site. The helpers read the range label and
 * grid, move the seek bar and tap cells.
 */
package ch.ixvavik.detektiv_conanch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PickerTest extends AppTest {

	private String range(Activity a) {
		return ((TextView) a.findViewById(R.id.degrobtxt)).getText().toString();
	}

	private GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.gridView);
	}

	/** Moves the seek bar to a page and lets go of it. */
	private void page(Activity a, int page) {
		SeekBar bar = (SeekBar) a.findViewById(R.id.degrobseek);
		bar.setProgress(page);
		((SeekBar.OnSeekBarChangeListener) a).onStopTrackingTouch(bar);
	}

	/** Taps the grid's cell and returns the player's start. */
	private Intent tap(Activity a, int position) {
		grid(a).performItemClick(null, position, position);
		return nextStarted();
	}

	/** Main's Episoden button, with the saved language, or none for the default. */
	private Activity fromMain(String lang) throws Exception {
		savedata prefs = saveLogin(1, "anna", "apfel");
		if (lang != null) prefs.setVideo_lang(lang);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Drops any start left over from Main's setup, so the next start read is the picker's.
		nextStarted();
		main.findViewById(R.id.Episoden).performClick();
		return start(nextStarted());
	}

	@Test
	public void dePicker() throws Exception {
		Activity a = fromMain(null);
		assertTrue(a instanceof Videopicker);
		// Page 0 shows episodes 1 to 20. Page 15 starts at 15 × 20 + 1 = 301 and ends at 308, the
		// last German episode, so it has 8 cells.
		assertEquals("1-20", range(a));
		assertEquals(20, grid(a).getAdapter().getCount());
		assertEquals("Ep 1", grid(a).getAdapter().getItem(0));
		page(a, 15);
		assertEquals("301-308", range(a));
		assertEquals(8, grid(a).getAdapter().getCount());
		assertEquals("Ep 308", grid(a).getAdapter().getItem(7));
		Intent play = tap(a, 7);
		assertEquals(Videoplayer.class.getName(), play.getComponent().getClassName());
		assertEquals(308, play.getIntExtra("id", 0));
		assertEquals("de", play.getStringExtra("lng"));

		// A new picker opens on the page used last, so that page is saved.
		Activity again = Robolectric.buildActivity(Videopicker.class).setup().get();
		assertEquals("301-308", range(again));
		again.findViewById(R.id.textView3).performClick();
		// Switching starts the other picker. The saved language is still that of the picker this
		// one was, set when it opened.
		assertEquals(Videopickerjp.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("de", new savedata(a).getVideo_lang());
	}

	@Test
	public void jpPickerReachesNewestEpisode() throws Exception {
		startSite();
		Activity a = fromMain("jp");
		assertTrue(a instanceof Videopickerjp);
		// The first Japanese page runs from 309, one past the German end, up to 320, so it has 12
		// cells and cell 11 is episode 320.
		assertEquals("309-320", range(a));
		assertEquals("Ep 309", grid(a).getAdapter().getItem(0));
		assertEquals(320, tap(a, 11).getIntExtra("id", 0));
		// Page 19 shows 19 × 20 + 1 = 681 up to 700. Settling runs the site request that saves 705
		// as the newest episode.
		page(a, 19);
		assertEquals("681-700", range(a));
		settle();
		assertEquals(705, new savedata(a).getVideo_newest());

		a = Robolectric.buildActivity(Videopickerjp.class).setup().get();
		page(a, 1);
		assertEquals("321-340", range(a));
		// A fresh picker knows 705, so the maximum of its seek bar reaches the last page, 701 to
		// 705, with 5 cells.
		page(a, ((SeekBar) a.findViewById(R.id.degrobseek)).getMax());
		assertEquals("701-705", range(a));
		assertEquals(5, grid(a).getAdapter().getCount());
		Intent play = tap(a, 4);
		assertEquals(705, play.getIntExtra("id", 0));
		assertEquals("jp", play.getStringExtra("lng"));
		a.findViewById(R.id.textView3).performClick();
		assertEquals(Videopicker.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("jp", new savedata(a).getVideo_lang());
	}

	@Test
	public void backFromPickersStartsMain() {
		for (Class<? extends Activity> c : new Class[] {Videopicker.class, Videopickerjp.class}) {
			Robolectric.buildActivity(c).setup().get().onBackPressed();
			assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void playerPlaysTheEpisode() {
		String url = "http://www.anime-portal.example/android/video.php?lng=jp&id=512";
		// The shadow player needs media info for exactly the URL the activity builds from id 512
		// and jp. The info gives a length of 60000 ms and a preparation delay of 500 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 500));
		Intent start = new Intent(RuntimeEnvironment.getApplication(), Videoplayer.class).putExtra("id", 512).putExtra("lng", "jp");
		Videoplayer player = Robolectric.buildActivity(Videoplayer.class, start).setup().get();
		// 600 ms passes the 500 ms preparation delay, so onPrepared has already started playback.
		idleFor(600);
		ShadowMediaPlayer shadow = shadowOf(player.player);
		assertEquals(DataSource.toDataSource(url), shadow.getDataSource());
		assertTrue(player.player.isPlaying());
	}
}
