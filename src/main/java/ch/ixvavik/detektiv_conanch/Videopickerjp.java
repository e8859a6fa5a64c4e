/*
 * Shows the episode picker for language "jp", which starts at 309 and ends at the newest episode
 * number stored in savedata. The seek bar picks a page, and Selektion carries it to the label, the
 * grid and the click handler. A tapped entry opens Videoplayer with its episode number. Page 0 is
 * a short page of 12 episodes, 309-320. Page p from 1 on covers p*20+301 to p*20+320, cut at the
 * newest episode on the last page. onCreate also starts a Webhandler request that refreshes the
 * stored newest episode.
 */
package ch.ixvavik.detektiv_conanch;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class Videopickerjp extends Activity implements SeekBar.OnSeekBarChangeListener{

	private SeekBar deseeker;
	private TextView textProgress;
	private Integer maxseek;
	private Integer Selektion = 0;
	private Integer hepisod;
	private Webhandler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videopickerjp);
		//Neueste Episode frage
		handler = new Webhandler();
		// The request runs in the background and its reply is written to savedata later. So
		// hepisod below reads the value stored by an earlier reply, not by this request.
		handler.getnewep(this);
		//Back
		ActionBar ab = getActionBar();
		ab.setTitle("Zurück");
		ab.setDisplayShowHomeEnabled(false);
		//SeekBar
		deseeker = (SeekBar)findViewById(R.id.degrobseek);
		deseeker.setOnSeekBarChangeListener(this);
		textProgress = (TextView)findViewById(R.id.degrobtxt);
		//Neuste Episode vom Handler
		Context context = getApplicationContext();
		savedata data = new savedata(context);
		hepisod = data.getVideo_newest();
		data.setVideo_lang("jp");
		int lastprogress = data.getVideo_lastprogressjp();
		// With a newest episode of 345, (345-301)/20 = 2 gives pages 0 to 2: 309-320, 321-340 and
		// 341-345. maxseek must be set before setProgress, because onProgressChanged unboxes it.
		maxseek = (hepisod-301)/20;
		deseeker.setMax(maxseek);
		deseeker.setProgress(lastprogress);
		//Gridview
		addItemsOnTable();
		addClick();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.videopickerjp, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed without any action; all other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Erste Seite 309-320, danach in 20er Schritten
		String showvar;
		Integer endvar;
		Integer startvar;
		Selektion = progress; 
		// Page 0 is fixed at 309-320. Other pages start at progress*20+301, and the last page ends
		// at hepisod, so progress 2 with hepisod 345 shows 341-345.
		if(progress == 0){
			startvar = 309;
			endvar = startvar+11;
		}else{
			startvar = ((progress)*20)+301;
			if(progress == maxseek){
				endvar = hepisod;
			}else{
				endvar = startvar +19;
			}
		}
			
		showvar = (startvar) + "-" + (endvar);	
		textProgress.setText(showvar);
		addItemsOnTable();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {	
		
	}
	
	public void onStopTrackingTouch(SeekBar seekBar) {
		Context context = getApplicationContext();
		savedata data = new savedata(context);
		// Stored under its own key, apart from the de picker's page, so each picker restores its
		// own position.
		data.setVideo_lastprogressjp(Selektion);
		
	}
	
	public void addItemsOnTable(){
		GridView gridView = (GridView) findViewById(R.id.gridView);
		String[] inhalt = new String[20];
		Integer startvar = ((Selektion)*20)+301;
		// Page 0 always lists 12 entries, Ep 309 to Ep 320, whatever the newest episode is.
		if(Selektion == 0){
			inhalt = new String[12];
			startvar = 309;
			for(int i=0;i<12;i++){
				inhalt[i] = "Ep " + (startvar+i);
			}
		}else{
			// The last page holds hepisod%20 entries: 345%20 = 5 gives Ep 341 to Ep 345. When
			// hepisod is a multiple of 20 the last page is full, so with 340 page 1 lists Ep 321
			// to Ep 340.
			if((Selektion == this.maxseek) && (hepisod%20 != 0)){
				inhalt = new String[hepisod%20];
				for(int i=0;i<hepisod%20;i++){
					inhalt[i] = "Ep " + (startvar+i);
				}
			}else{
				for(int i=0;i<20;i++){
					inhalt[i] = "Ep " + (startvar+i);
				}
			}
			
		}
			
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,inhalt);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Toast.makeText(getApplicationContext(), ((TextView) view).getText(), Toast.LENGTH_SHORT).show();
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent i = new Intent(getApplicationContext(),Videoplayer.class);
				// Inverts the page layout: page p, position n gives p*20+n+301. Page 0 adds 8
				// because it starts at 309, so its position 0 yields 309 and position 11 yields
				// 320.
				int folge = ((Selektion)*20)+position+301;
				if(Selektion == 0){
					folge = folge+8;
				}
				String language = "jp";
				i.putExtra("id", folge);
				i.putExtra("lng", language);
				startActivity(i);
			}
		});
	}
	public void addClick(){
		TextView view = (TextView) findViewById(R.id.textView3);
		view.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Opens Videopicker without a transition animation.
				Intent myIntent = new Intent(Videopickerjp.this, Videopicker.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			    Videopickerjp.this.startActivity(myIntent);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back starts Main rather than finishing this activity.
		Intent myIntent = new Intent(this, Main.class);
	    startActivity(myIntent);
	}
}
