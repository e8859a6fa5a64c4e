/*
 * Streams one episode and shows it on the layout's surface. onCreate builds the request URL once
 * from the intent's episode number (default 1) and language. onStart creates a MediaPlayer and
 * prepares it asynchronously, and its prepared listener attaches the surface and starts playback.
 * onStop releases the player.
 */
package ch.ixvavik.detektiv_conanch;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceView;

import java.io.IOException;

public class Videoplayer extends Activity {

	MediaPlayer player;
	private SurfaceView surfView;
	private String videourl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoplayer);
		surfView = (SurfaceView)findViewById(R.id.surfView);
		//Episode und Sprache vom Videopicker
		int folge = getIntent().getIntExtra("id", 1);
		String language = getIntent().getStringExtra("lng");
		videourl = "http://www.anime-portal.example/android/video.php?lng=" + language + "&id=" + folge;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new player on every onStart pairs with the release in onStop, so coming back to the
		// screen prepares the stream again from the start.
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				//Abspielen sobald bereit
				mp.setDisplay(surfView.getHolder());
				mp.start();
			}
		});
		try {
			player.setDataSource(videourl);
			player.prepareAsync();
		} catch (IOException e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		//Player freigeben wenn der Bildschirm verlassen wird
		player.release();
		player = null;
	}
}
