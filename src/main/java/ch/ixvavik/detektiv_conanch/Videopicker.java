/*
 * Lets the user pick an episode from a fixed range of 1 to 308, shown in pages of 20. The seek bar
 * selects a page and the grid lists that page's episodes. Tapping an entry opens Videoplayer with
 * the episode number and the language "de". The chosen page lives in Selektion: onProgressChanged
 * writes it, and addItemsOnTable and the grid's click handler read it. It is saved to savedata
 * when a drag ends and restored in onCreate, a text view switches to Videopickerjp, and Back goes
 * to Main.
 */
package ch.ixvavik.detektiv_conanch;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class Videopicker extends Activity implements SeekBar.OnSeekBarChangeListener{

	private SeekBar deseeker;
	private TextView textProgress;
	/**
	 * Index of the last page. onProgressChanged unboxes it, so it must be set before any progress
	 * callback can run.
	 */
	private Integer maxseek;
	/**
	 * Current page index, kept in step with the seek bar progress. Every label, grid entry and
	 * episode number on this screen is derived from it.
	 */
	private Integer Selektion = 0;
	private Integer hepisod;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videopicker);
		//Back
		ActionBar ab = getActionBar();
		ab.setTitle("Zurück");
		ab.setDisplayShowHomeEnabled(false);
		//SeekBar
		deseeker = (SeekBar)findViewById(R.id.degrobseek);
		deseeker.setOnSeekBarChangeListener(this);
		textProgress = (TextView)findViewById(R.id.degrobtxt);
		// 308 episodes give 308/20 = 15, so the bar spans pages 0 to 15, and page 15 holds the
		// remaining 8 episodes.
		hepisod = 308;
		maxseek = hepisod/20;
		deseeker.setMax(maxseek);
		//Letzer Progress
		Context context = getApplicationContext();
		savedata data = new savedata(context);
		data.setVideo_lang("de");
		int lastprogress = data.getVideo_lastprogressde();
		// setProgress reports a changed value to onProgressChanged, which refreshes the label and
		// the grid. The addItemsOnTable call below still fills the grid when the restored page
		// equals the current one.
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
	
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Verteilung in 20er Schritten, letzte Seite bis zur neusten Episode
		Selektion = progress; 
		Integer endvar;
		// Page p covers episodes p*20+1 to p*20+20, except that the last page ends at hepisod. For
		// example, page 2 shows 41-60 and page 15 shows 301-308.
		Integer startvar = ((progress)*20)+1;
		if(progress == maxseek){
			endvar = hepisod;
		}else{
			endvar = startvar +19;
		}
		String showvar = (startvar) + "-" + (endvar);	
		textProgress.setText(showvar);
		addItemsOnTable();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {	
		
	}
	
	public void onStopTrackingTouch(SeekBar seekBar) {
		Context context = getApplicationContext();
		savedata data = new savedata(context);
		// Only the page where a drag ends is persisted, not every intermediate value, and onCreate
		// restores it on the next visit.
		data.setVideo_lastprogressde(Selektion);
		
	}
	
	public void addItemsOnTable(){
		GridView gridView = (GridView) findViewById(R.id.gridView);
		String[] inhalt = new String[20];
		Integer startvar = ((Selektion)*20)+1;
		// Pages below 15 hold 20 entries. Page 15 takes the else branch and holds 308%20 = 8
		// entries, Ep 301 to Ep 308.
		if(Selektion < hepisod/20){
			for(int i=0;i<20;i++){
				inhalt[i] = "Ep " + (startvar+i);
			}
		}else{
			inhalt = new String[hepisod%20];
			for(int i=0;i<hepisod%20;i++){
				inhalt[i] = "Ep " + (startvar+i);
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
				// Maps the grid position back to an episode number using the page layout. For
				// example, page 2, position 5 gives 2*20+5+1 = 46.
				int folge = ((Selektion)*20)+position+1;
				String language = "de";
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
				// Opens Videopickerjp without a transition animation, so the switch between the
				// two pickers shows no animation.
				Intent myIntent = new Intent(Videopicker.this, Videopickerjp.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			    Videopicker.this.startActivity(myIntent);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back always starts Main instead of finishing this activity.
		Intent myIntent = new Intent(this, Main.class);
	    startActivity(myIntent);
	}
}
