package ch.ixvavik.detektiv_conanch;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen for private messages with two views in one layout: the conversation list and the message
 * list of one conversation. nachrichtenaktiv tells which of the two is showing.
 */
public class PNs extends Activity {
	
	/**
	 * Database handle taken from the application object, so this activity shares the app's one
	 * connection.
	 */
	public SQLiteDatabase db;
	public PNWebhandler handler;
	public boolean nachrichtenaktiv = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		//Initialisierung und Datenbankverbindung
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_pns);
	    
	    db = ((superglobal)getApplicationContext()).getDB();
		
		// The action bar acts as the back control labelled "Zurück"; its press arrives as
		// android.R.id.home in onOptionsItemSelected.
		ActionBar ab = getActionBar(); 
		ab.setTitle("Zurück");
		ab.setDisplayShowHomeEnabled(false);
		
		//Unterhaltungenladen
		Unterhaltungenladen();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	     switch(item.getItemId()) 
	     {
	     case android.R.id.home: 
	          
	    	 // In the message view, the back control returns to the conversation list. Only from
	    	 // the list does it go on to Main.
	    	 if(nachrichtenaktiv)
	    	 {
	    		 FrameLayout Nachrichtentabelleanzeigen = (FrameLayout)findViewById(R.id.Nachrichtentabelleanzeigen);
			    	Nachrichtentabelleanzeigen.setVisibility(View.GONE);
			    	FrameLayout Unterhaltungenanzeigen = (FrameLayout)findViewById(R.id.Unterhaltungenanzeigen);
			    	Unterhaltungenanzeigen.setVisibility(View.VISIBLE);
			    	
			    	nachrichtenaktiv = false;
	    	 }
	    	 else
	    	 {
		    	//Methode welche beim Druck auf den Zurückknopf diesen ausführt
		    	Intent myIntent = new Intent( this, Main.class );
				startActivity(myIntent);
	    	 }
	          break;
	     }
	     // Every item counts as handled, including ids other than home.
	     return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pns, menu);
		return true;
	}

	
	/**
	 * Fills the conversation table from the local Unterhaltungen table and shows it. Rows are
	 * added at fixed positions, so each call puts a new set of rows into the table.
	 */
	public void Unterhaltungenladen()
	{
		//Diese Methode ladet und stellt die Unterhaltungen des Benutzers dar
		
		//Aktivität aktualisieren
		nachrichtenaktiv = false;
		
		//Nachrichtliste wird versteckt
		FrameLayout Nachrichtentabelleanzeigen = (FrameLayout)findViewById(R.id.Nachrichtentabelleanzeigen);
    	Nachrichtentabelleanzeigen.setVisibility(View.GONE); 
    	
    	//Unterhaltungsliste wird sichtbar gemacht
    	FrameLayout Unterhaltungenanzeigen = (FrameLayout)findViewById(R.id.Unterhaltungenanzeigen);
    	Unterhaltungenanzeigen.setVisibility(View.VISIBLE);
    	
    	Cursor cursor;
    	
    	//Eigene user id wird erhalten
    	savedata data = new savedata( this );
    	final String userid = String.valueOf(data.getUser_id());
    	
      	//SQLite abfrage der Unterhaltungen
    	String sqlq = "SELECT ID, Beteiligte, Neustenachricht, Betreff, Gelesen  FROM  Unterhaltungen  WHERE ((',' || Geloescht || ',') NOT LIKE ?) ORDER BY Neustenachricht DESC LIMIT 50";
    	// Geloescht is wrapped in commas so the pattern matches whole IDs only. For user 7,
    	// ",3,7," matches "%,7,%" but ",17," does not. A NULL Geloescht makes the test NULL, so
    	// that row is not returned. At most 50 conversations are returned, newest first.
    	cursor = db.rawQuery(sqlq, new String[]{"%," + userid + ",%",});
    	
    	//Liste in welche die Elemente der Abfrage abgespeichert werden um von den onClick Methoden aus angesteuert werden zu können
    	List<String> Unterhaltungslist = new ArrayList<String>();
    	
    	//1. Element ist die Anzahl der zu erwartenden Unterhaltungen
    	Unterhaltungslist.add(Integer.toString(cursor.getCount()));
    	
    	//Falls diese nicht null oder leer sind, dann eine Schleife zum hinzufügen der anderen werte
    	if (cursor != null && cursor.getCount() > 0 ) {
    	    cursor.moveToFirst();
    	    do {
    	    		// Index 0 holds the count, and each conversation then takes five slots: ID,
    	    		// Beteiligte, Neustenachricht, Betreff, Gelesen. Conversation i sits at i*5+1
    	    		// to i*5+5, so i=2 gives ID at 11 and Gelesen at 15.
    	    		Unterhaltungslist.add(cursor.getString(0));
    	    		Unterhaltungslist.add(cursor.getString(1));
    	    		Unterhaltungslist.add(cursor.getString(2));
    	    		Unterhaltungslist.add(cursor.getString(3));
    	    		Unterhaltungslist.add(cursor.getString(4));
		      } while(cursor.moveToNext());
    	}
    	else
    	{
    		// Filler in the same five-slot shape. The count at index 0 is 0 here, so the loop
    		// below reads none of these slots.
    		Unterhaltungslist.add("");
    		Unterhaltungslist.add("");
    		Unterhaltungslist.add("0");
    		Unterhaltungslist.add("0");
    		Unterhaltungslist.add("");
    	}
    	cursor.close();
    	
    	//TableLayout welcher die Unterhaltungen enthalten wird
    	final TableLayout Unterhalttable = (TableLayout)findViewById(R.id.Unterhaltungstabelle);
    	
    	//Schleife die jede Zeile der Unterhaltungsliste erstellt
    	final int anzahl = Integer.parseInt(Unterhaltungslist.get(0));
    	// intid is a final copy of i so the click listeners below can find their own
    	// conversation's slots.
    	for (int i = 0; i < anzahl; i++) {
    		
    		//Wird benötigt um die Zugriff auf einzelne Element der Liste von hinter onClick aus zu ermöglichen
    		final int intid = i;
    		
    		//Neue TableRow (Zeile) wird erstellt und eingefügt
    		TableRow row = (TableRow)LayoutInflater.from(this).inflate(R.layout.pnunterhaltungslist, null);
    		
    		//Sämtliche Vielleicht nötige Textfelder werden erzeugt
    		final TextView UnterhaltungsBetreff = (TextView)row.findViewById(R.id.Unterhaltungsbetreff);
    		final TextView UnterhaltungsBeteiligte = (TextView)row.findViewById(R.id.Unterhaltungvon);
    		final TextView UnterhaltungsUhrzeit = (TextView)row.findViewById(R.id.Uhrzeit);
    		final TextView UnterhaltungsDatum = (TextView)row.findViewById(R.id.Datum);
    		final RelativeLayout scroller = (RelativeLayout)row.findViewById(R.id.relativlayout1);
    		final View abdunkler = row.findViewById(R.id.borderline23);
    		
    		//Festlegen und setzen einer ID
    		row.setId(i+1000);
    		
    		//Untherhaltung Anklickbar machen +..
    		row.setClickable(true);
    		// Opening a conversation shows its messages and marks the row as read. It also adds
    		// the own ID to Gelesen locally and reports it to the server. The scroller listener
    		// repeats these steps, so keep both in step.
    		row.setOnClickListener(new View.OnClickListener(){
    		    @Override
    		    public void onClick(View v) {
    		    	
    		    	//Nachrichtliste wird in diesem Falle welche die Unterhaltung beinhaltet, neu geladen
    		    	Nachrichtenanzeigen(Unterhaltungslist.get(intid*5+1));

    		    	//Gelesen
    		    	row.setBackgroundColor(Color.TRANSPARENT);
    	    		abdunkler.setVisibility(View.VISIBLE);
    	    		//end gelesen
    	    		
    	    		//Technisches gelesen
    	    		
    	    		//Die IDs welche die Unterhaltung schon gelesen haben
    	    		String unterhaltelesen = Unterhaltungslist.get(intid*5+5);

    	    		// Gelesen is split on commas and compared exactly, so ID 7 is not taken as
    	    		// read because of 17.
    	    		boolean sgelesen = false;
    	    		
    	    		//Die ID's werden in ein Array geladen
    	    		String[] splitter2 = unterhaltelesen.split(",");

    	    		//Es wird geschaut ob deine ID in diesem Array steht
    	    		for (int ast = 0; ast < (splitter2.length); ast++) {
    	    			if (splitter2[ast].equals(userid))
    	    			{
    	    				sgelesen = true;
    	    			}
    	    		}
    	    		
    	    		//Steht deine ID nicht in dem Array, wird sie der Liste angehängt
    	    		if (!sgelesen) 
    	    		{
    	    			
    	    			//Hier wird das ContentValues Array erstellt
    	    			ContentValues cUnterhaltungen = new ContentValues();
    	    			
    	    			//Es soll ein , und deine ID angehängt werden
    	    			cUnterhaltungen.put("Gelesen", Unterhaltungslist.get(intid*5+5) + "," + userid);
    	    			
    	    			//DB Update mit werten des ContentValues Array (cUnterhaltungen)
    	    			db.update("Unterhaltungen", cUnterhaltungen, "ID = ?", new String[]{Unterhaltungslist.get(intid*5+1)});
    	    			Unterhaltungslist.set(intid*5+5, cUnterhaltungen.getAsString("Gelesen"));
    	    			
    	    			// The server is told only when the local entry was newly added, so a
    	    			// conversation already read sends no second report.
    	    			handler = new PNWebhandler();
    	    			handler.pngelesen(getApplicationContext(), Unterhaltungslist.get(intid*5+1));
    	    			
    	    		}
    	    		//end Technisches gelesen
    		    }
    		});
    		
    		// Same steps as the row listener, for clicks that land on the inner layout.
    		scroller.setOnClickListener(new View.OnClickListener(){
    		    @Override
    		    public void onClick(View v) {
    		    	
    		    	//Nachrichtliste wird in diesem Falle welche die Unterhaltung beinhaltet, neu geladen
    		    	Nachrichtenanzeigen(Unterhaltungslist.get(intid*5+1));

    		    	//Gelesen
    		    	row.setBackgroundColor(Color.TRANSPARENT);
    	    		abdunkler.setVisibility(View.VISIBLE);
    	    		//end gelesen
    	    		
    	    		//Technisches gelesen
    	    		
    	    		//Die IDs welche die Unterhaltung schon gelesen haben
    	    		String unterhaltelesen = Unterhaltungslist.get(intid*5+5);

    	    		boolean sgelesen = false;
    	    		
    	    		//Die ID's werden in ein Array geladen
    	    		String[] splitter2 = unterhaltelesen.split(",");

    	    		//Es wird geschaut ob deine ID in diesem Array steht
    	    		for (int ast = 0; ast < (splitter2.length); ast++) {
    	    			if (splitter2[ast].equals(userid))
    	    			{
    	    				sgelesen = true;
    	    			}
    	    		}
    	    		
    	    		//Steht deine ID nicht in dem Array, wird sie der Liste angehängt
    	    		if (!sgelesen) 
    	    		{
    	    			
    	    			//Hier wird das ContentValues Array erstellt
    	    			ContentValues cUnterhaltungen = new ContentValues();
    	    			
    	    			//Es soll ein , und deine ID angehängt werden
    	    			cUnterhaltungen.put("Gelesen", Unterhaltungslist.get(intid*5+5) + "," + userid);
    	    			
    	    			//DB Update mit werten des ContentValues Array (cUnterhaltungen)
    	    			db.update("Unterhaltungen", cUnterhaltungen, "ID = ?", new String[]{Unterhaltungslist.get(intid*5+1)});
    	    			Unterhaltungslist.set(intid*5+5, cUnterhaltungen.getAsString("Gelesen"));
    	    			
    	    			handler = new PNWebhandler();
    	    			handler.pngelesen(getApplicationContext(), Unterhaltungslist.get(intid*5+1));
    	    			
    	    		}
    	    		//end Technisches gelesen
    		    }
    		});
    		
    		//Der Betreff der Unterhaltung wird in das Betreff Textfeld geschrieben
    		UnterhaltungsBetreff.setText(Unterhaltungslist.get(i*5+4) + "  ");  
    		
    		Cursor cursor2;
    		
    		//Die IDs der Unterhaltungsteilnehmer
    		String unterhaltsbetid = Unterhaltungslist.get(i*5+2);
    		
    		//Gelesen
    		String gelesen = Unterhaltungslist.get(i*5+5);

    		//In diesem Array sollen mit der Schleife die Benutzernamen abgespeichert werden
    		List<String> arrayliste = new ArrayList<String>();

    		//Die ID's werden in ein Array geladen
    		String[] splitter = unterhaltsbetid.split(",");

    		//Es wird Schlaufe gemacht um auf jedes Element von diesem Array zu gelangen um Benutzer infos zu erhalten
    		for (int ust = 0; ust < (splitter.length); ust++) {

    			//Es wird ein Suchstring erstellt welcher die Benutzerinfos auslesen wird (andere Benutzer, nicht eigener) 
    			if (!splitter[ust].equals(userid))
    			{
	    			//Suchstring der Datenbank einer Unterhaltung
	    			String sQUsers = "SELECT Benutzername FROM Benutzer WHERE ID = ?";
	    			// The own ID is left out of the participant names. The names collected here
	    			// are later shown from List.toString with the brackets cut off, so "[a, b]"
	    			// becomes "a, b" and an empty list shows nothing.
	    			cursor2 = db.rawQuery(sQUsers, new String[]{splitter[ust],});
	    			
	    			//Der Cursor wird gefüllt und der Name wird zugewiesen, falls dieser existiert, falls nicht, wird die Id angegeben
	    			if (cursor2 != null && cursor2.getCount() > 0 ) {
	    	    	    cursor2.moveToFirst();
	    	    	    arrayliste.add(cursor2.getString(0));
	    	    	}
	    			else //Falls nicht
	    	    	{
	    	    		// An ID with no Benutzer row is shown as the raw ID.
	    	    		arrayliste.add(splitter[ust]);
	    	    	}
	    			if (cursor2 != null) {
	    			    cursor2.close();
	    			}
    			}
    		}
    		
    		// A row whose Gelesen holds the own ID gets the read look right away, without a click.
    		String[] splitter3 = gelesen.split(",");

    		//Es wird geschaut ob die eigene ID als gelesen eingetragen ist
    		for (int ugs = 0; ugs < (splitter3.length); ugs++) {
    			if (splitter3[ugs].equals(userid))
    			{
    				row.setBackgroundColor(Color.TRANSPARENT);
    	    		abdunkler.setVisibility(View.VISIBLE);
    			}
    		}
    		
    		//Die Klammern der Liste werden entfernt
    		String Beteiligte = arrayliste.toString().substring(1, arrayliste.toString().length() - 1);
    		
    		//Die Namen werden viel lesbarer in der Beteiligten Liste ausgeben
    		UnterhaltungsBeteiligte.setText(Beteiligte + "  ");
    		
    		//Datum und Zeit Ziwschenspeichern
    		Date Datum = new Date(Integer.parseInt(Unterhaltungslist.get(i*5+3)) * 1000L);
			DateFormat Datumf = new SimpleDateFormat("dd.MM.yy");
			DateFormat Zeitf = new SimpleDateFormat("HH:mm");
			
			//Uhrzeit im sichtbaren dier Uhrzeit ausgeben
			UnterhaltungsUhrzeit.setText(Zeitf.format(Datum));
			
			//Daten für Datumsvergleich
			Calendar c = Calendar.getInstance();
			// Midnight of today is the reference point. Neustenachricht is in seconds and is
			// multiplied by 1000L, so the product is a long. A value at or after midnight shows
			// "Heute". A value up to one day before midnight shows "Gestern". Anything
			// older shows its date as dd.MM.yy.
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			final long todayInMillis = c.getTimeInMillis();
			
			//Was wenn heute?
			if (todayInMillis - Integer.parseInt(Unterhaltungslist.get(i*5+3)) * 1000L <= 0)
			{
				UnterhaltungsDatum.setText("Heute");
			}
			//Was wenn gestern
			else if (Integer.parseInt(Unterhaltungslist.get(i*5+3)) * 1000L - (todayInMillis - DateUtils.DAY_IN_MILLIS) >= 0)
			{
				//Zeigt "Gestern" an
				UnterhaltungsDatum.setText("Gestern");
			}
			else 
			{
				//Datum im sichtbaren Datum ausgeben
				UnterhaltungsDatum.setText(Datumf.format(Datum));
			}
    		
			//Untherhaltung in Tabelle einfügen
			Unterhalttable.addView(row, i);
    		
    	}
		
	}
	
	/**
	 * Shows the messages of one conversation and hides the list. A long press on the table or its
	 * frame adds a row for writing a reply.
	 */
	public void Nachrichtenanzeigen(final String Unterhaltungsid)
	{
		//Diese Methode ladet und stellt die Nachrichten einer Unterhaltung dar
		
		//Die Unterhaltungenliste wird verschwinden gelassen
		FrameLayout Unterhaltungenanzeigen = (FrameLayout)findViewById(R.id.Unterhaltungenanzeigen);
		Unterhaltungenanzeigen.setVisibility(View.GONE);
    	
		//Nachrichtliste wird sichtbar gemacht
		final FrameLayout Nachrichtentabelleanzeigen = (FrameLayout)findViewById(R.id.Nachrichtentabelleanzeigen);
    	Nachrichtentabelleanzeigen.setVisibility(View.VISIBLE);
    	// Set so that back returns to the conversation list instead of leaving the screen.
    	nachrichtenaktiv = true;
    	
    	Cursor cursor;
    	
    	//SQLite abfrage um die Nachrichten zu erhalten
    	String sqlq = "SELECT Von, Nachricht, Zeitpunkt  FROM  nachrichten  WHERE Unterhaltung == ?  ORDER BY Zeitpunkt DESC";
    	// Newest message first. Rows are added in this order, so the newest ends up on top.
    	cursor = db.rawQuery(sqlq, new String[]{Unterhaltungsid,});
    	
    	//Liste in welcher die Nachrichten gespeichert werden sollen
    	List<String> Nachrichtenliste = new ArrayList<String>();
    	
    	//1. Wert der Liste ist jeweils die Anzahl Nachrichten
    	Nachrichtenliste.add(Integer.toString(cursor.getCount()));
    	
    	//Falls diese nicht null oder leer sind, dann eine Schleife zum hinzufügen der anderen werte
    	if (cursor != null && cursor.getCount() > 0 ) {
    	    cursor.moveToFirst();
    	    do {
    	    		// Index 0 holds the count, and each message takes three slots: Von, Nachricht,
    	    		// Zeitpunkt. Message i sits at i*3+1 to i*3+3, so i=1 gives Von at 4, text at
    	    		// 5 and time at 6.
    	    		Nachrichtenliste.add(cursor.getString(0));
    	    		Nachrichtenliste.add(cursor.getString(1));
    	    		Nachrichtenliste.add(cursor.getString(2));
		      } while(cursor.moveToNext());
    	}
    	
    	if (cursor != null) {
    	    cursor.close();
    	}
    	
    	//Tabelle welche die Nachrichten beinhalten soll
    	final TableLayout Nachrichtentabelle = (TableLayout)findViewById(R.id.Nachrichtentabelle);
    	
    	//Wenn die Nachrichtentabelle lange geklickt wird, soll die eingabezeile sichtbar gemacht werden
    	Nachrichtentabelle.setOnLongClickListener(new View.OnLongClickListener() {
    	     @Override
    	     public boolean onLongClick(View v) {
    	    	 
    	    	//Die Nachrichtentabelle und deren aktionsleiste selbst soll nicht mehr anklickbar sein
    	        Nachrichtentabelleanzeigen.setLongClickable(false);
    	        // Long clicks are switched off on both views so a second press cannot add another
    	        // input row. The input row goes in at index 0, above the newest message.
    	        Nachrichtentabelle.setLongClickable(false);
    	        
    	        //Die Nachrichtentabelle erhält eine neue Reihe, welche dann die Eingabezeile ist
    	        TableRow eingabe = (TableRow)LayoutInflater.from(PNs.this).inflate(R.layout.nachrichtenbenutzereingabe, null);
    			
    	        //Gleich wie oben
    	        TextView Benutzername = (TextView)eingabe.findViewById(R.id.Nachrichtenvon);
    	        final ImageButton Absenden = (ImageButton)eingabe.findViewById(R.id.absenden);
    	        final EditText Nachrichteninhalt = (EditText)eingabe.findViewById(R.id.editNachricht);
    	        
    	        //InputMethodManager für die Tastatur
    	        InputMethodManager imm = (InputMethodManager) PNs.this.getSystemService(Context.INPUT_METHOD_SERVICE);
    	        
    	        savedata data = new savedata( PNs.this );
    	 		
    	 		//Der eigene Benutzername wird gesetzt
    			String username = data.getUser_name();
    			Benutzername.setText(username);
    	        
    	        //Sobald der PfeilAbsenden geklickt wird so wird die Nachricht versendet, die App wieder in den Normalstatus versetzt
    	        //und die Unterhaltungsliste wird wieder sichtbar gemacht
    	        Absenden.setOnClickListener(new View.OnClickListener() {
    	        	
    	        	@Override
    	        	public void onClick(View v) {
    	        		
    	        		//Die Nachrichtentabelle soll wieder anklickbar sein
    	        		Nachrichtentabelleanzeigen.setLongClickable(true);
    	        		
            	        //Die Nachrichtentabelle welche die Eingabezeile beinhalt soll nicht mehr sichtbar sein
        		    	Nachrichtentabelleanzeigen.setVisibility(View.GONE);
        		    	//Die Unterhaltungsliste soll wieder sichtbar sein
        		    	Unterhaltungenanzeigen.setVisibility(View.VISIBLE);
        		    	nachrichtenaktiv = false;
        		    	
        		    	//sendpn
        		    	handler = new PNWebhandler();
        	    		// The view switches back to the list before sending. Name and password are
        	    		// read from savedata at the time of the click, and the sent text is not
        	    		// added to the local table here.
        	    		handler.sendpn(getApplicationContext(), Unterhaltungsid, Nachrichteninhalt.getText().toString(), data.getUser_name(), data.getUser_pw());
        	    		
        	    		//Das Eingabefeld soll nicht mehr focusiert sein
        	    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	    	    imm.hideSoftInputFromWindow(Nachrichteninhalt.getWindowToken(), 0); 
    	        	}
    	        });

    	        //Das heißt die Eingabezeile wird ganz oben eingefügt
    	        Nachrichtentabelle.addView(eingabe, 0);
    	        
    	        //Das Eingabefeld wird focusiert, dass die Tasstatur hochgeht
    	        imm.showSoftInput(Nachrichteninhalt, InputMethodManager.SHOW_IMPLICIT);

    	         return true;
    	     }
    	 });
    	
    	//Gleiche wie über, nur für den Rahmen um die Tabelle
    	Nachrichtentabelleanzeigen.setOnLongClickListener(new View.OnLongClickListener() {
    	     @Override
    	     public boolean onLongClick(View v) {
    	    	 
    	    	//Gleiche wie über
    	    	 
    	        Nachrichtentabelleanzeigen.setLongClickable(false);
    	        Nachrichtentabelle.setLongClickable(false);
    	        
    	        TableRow eingabe = (TableRow)LayoutInflater.from(PNs.this).inflate(R.layout.nachrichtenbenutzereingabe, null);
    			
    	        TextView Benutzername = (TextView)eingabe.findViewById(R.id.Nachrichtenvon);
    	        final ImageButton Absenden = (ImageButton)eingabe.findViewById(R.id.absenden);
    	        final EditText Nachrichteninhalt = (EditText)eingabe.findViewById(R.id.editNachricht);
    	        
    	        InputMethodManager imm = (InputMethodManager) PNs.this.getSystemService(Context.INPUT_METHOD_SERVICE);
    	        
    	        savedata data = new savedata( PNs.this );
    	 		
    			String username = data.getUser_name();
    			Benutzername.setText(username);
    	        
    	        Absenden.setOnClickListener(new View.OnClickListener() {
    	        	
    	        	@Override
    	        	public void onClick(View v) {
    	        		
    	        		Nachrichtentabelleanzeigen.setLongClickable(true);
    	        		
        		    	Nachrichtentabelleanzeigen.setVisibility(View.GONE);
        		    	Unterhaltungenanzeigen.setVisibility(View.VISIBLE);
        		    	nachrichtenaktiv = false;
        		    	//sendpn
        		    	handler = new PNWebhandler();
        	    		handler.sendpn(getApplicationContext(), Unterhaltungsid, Nachrichteninhalt.getText().toString(), data.getUser_name(), data.getUser_pw());
        	    		
        	    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	    	    imm.hideSoftInputFromWindow(Nachrichteninhalt.getWindowToken(), 0); 
    	        	}
    	        });

    	        Nachrichtentabelle.addView(eingabe, 0);
    	        
    	        imm.showSoftInput(Nachrichteninhalt, InputMethodManager.SHOW_IMPLICIT);

    	         return true;
    	     }
    	 });
    	
    	// Clears the rows of the conversation shown before, which also removes any open input row.
    	Nachrichtentabelle.removeAllViews();
    	//Schleife die jede Zeile der Nachrichtenliste erstellt
    	final int anzahl = Integer.parseInt(Nachrichtenliste.get(0));
    	for (int i = 0; i < anzahl; i++) {
    		
    		//Neue Zeile in der Nachrichtentabelle wird eingefügt
    		TableRow row = (TableRow)LayoutInflater.from(this).inflate(R.layout.pninhaltstabelle, null);
    		//Die Textfelder für das Datum, Nachricht und der Person welche die Nachricht geschickt hat sprich abgesendet hat
    		TextView Von = (TextView)row.findViewById(R.id.Nachrichtenvon);
    		TextView Datumuhrzeit = (TextView)row.findViewById(R.id.uhrzeitdatum);
    		TextView Nachrichtentext = (TextView)row.findViewById(R.id.nachrichteninhalt);
    		
    		//Die nachricht wird in dem Nachrichtentextfeld gesetzt
    		String nachrichtentext = Nachrichtenliste.get(i*3+2);
    		// Message text is rendered as HTML, so tags in it show as formatting.
    		Nachrichtentext.setText(Html.fromHtml(nachrichtentext));
    		
    		//Abfragen der ID der Person welche die Nachricht geschickt hat
    		String von;
    		von = Nachrichtenliste.get(i*3+1);
    		Cursor cursor2;
    		//SQLite Abfrage der Namen der Benutzer anhand von IDs
			String sQUsers = "SELECT Benutzername FROM Benutzer WHERE ID = ?";
			cursor2 = db.rawQuery(sQUsers, new String[]{von,});
			//Falls Cursor nicht Leer und nicht Null
			if (cursor2 != null && cursor2.getCount() > 0 ) {
	    	    cursor2.moveToFirst();
	    	    von = cursor2.getString(0);
	    	}
			else //Falls es Leer ist
	    	{
				// A sender with no Benutzer row is shown as "Unbekannt" rather than as the ID.
				von = "Unbekannt";
	    	}
			//Falls nicht Null wird der Cursor geschlossen
			if (cursor2 != null) {
			    cursor2.close();
			}
			
			//Der Benutzername wird gesetz
			Von.setText(von);
			
			//Datum und Zeit Ziwschenspeichern
    		Date Datum = new Date(Integer.parseInt(Nachrichtenliste.get(i*3+3)) * 1000L);
			DateFormat Datumf = new SimpleDateFormat("dd.MM.yy");
			DateFormat Zeitf = new SimpleDateFormat("HH:mm");
			
			//Uhrzeit zum Datum stellen
			String datumuhrzeit = Zeitf.format(Datum);
			
			//Dateninfos für den Datumsvergleich
			Calendar c = Calendar.getInstance();
			// Same today/yesterday rule as the conversation list, using Zeitpunkt in seconds. The
			// label is put in front of the time, for example "Gestern, 14:05".
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			final long todayInMillis = c.getTimeInMillis();
			
			//Was wenn heute?
			if (todayInMillis - Integer.parseInt(Nachrichtenliste.get(i*3+3)) * 1000L <= 0)
			{
				//Zeigt "Heute" an
				datumuhrzeit = "Heute, " + datumuhrzeit;
			}
			//Was wenn gestern
			else if (Integer.parseInt(Nachrichtenliste.get(i*3+3)) * 1000L - (todayInMillis - DateUtils.DAY_IN_MILLIS) >= 0)
			{
				//Zeigt "Gestern" an
				datumuhrzeit = "Gestern, " + datumuhrzeit;
			}
			else 
			{
				//Datum im sichtbaren Datum ausgeben
				datumuhrzeit = Datumf.format(Datum) + ", " + datumuhrzeit;
			}
			
			//Uhrzeitfeld soll die Uhrzeit anzeigen welche zuvor konvertiert wurde
    		Datumuhrzeit.setText(datumuhrzeit);
    		
    		Nachrichtentabelle.addView(row, i);
    	}
    	
		
	}
	
	@Override
	public void onBackPressed() {
		// The hardware back key follows the same rule as the action bar's back control.
		if (nachrichtenaktiv)
   	 	{
		 	//Die Nachrichtliste wird versteckt
		 	FrameLayout Nachrichtentabelleanzeigen = (FrameLayout)findViewById(R.id.Nachrichtentabelleanzeigen);
		    Nachrichtentabelleanzeigen.setVisibility(View.GONE);
		    //Die Unterhaltungsliste wird sichtbar gemacht
	    	FrameLayout Unterhaltungenanzeigen = (FrameLayout)findViewById(R.id.Unterhaltungenanzeigen);
	    	Unterhaltungenanzeigen.setVisibility(View.VISIBLE);
		    	
		    nachrichtenaktiv = false;
   	 	}
   	 	else
   	 	{
	    	Intent myIntent = new Intent( this, Main.class );
			startActivity(myIntent);
   	 	}
	}

}
