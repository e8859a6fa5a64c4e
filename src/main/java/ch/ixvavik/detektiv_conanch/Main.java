package ch.ixvavik.detektiv_conanch;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class Main extends Activity {
		
	WebView mWebView = null;
	public Webhandler handler;
	public PNWebhandler handlerweb;
	public SQLiteDatabase db;
	public boolean doubleBackToExitPressedOnce;
	public boolean opendb;
	
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);             
        
        Context context = getApplicationContext();
        savedata data = new savedata( context );
        
        int id = data.getUser_id();
        if(id!=0){
        	
        	String name = data.getUser_name();
        	
        	String DBNAME = "Nachrichtensystem_"+id;
        	
        	superglobal superglobal = 
                    (superglobal)getApplicationContext();
        	
        	
        	opendb = superglobal.getOpendb();
        	if(!opendb){
        		superglobal.setDB(context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null));
                superglobal.setOpendb(true);
        	}
        	
        	
        	db = superglobal.getDB();    	              	           
            
        	
        	
    		ActionBar ab = getActionBar();
    	    ab.setTitle("Hallo "+name);
    	    ab.setDisplayShowHomeEnabled(false);
    	    
    	    boolean Datenbank_vorhanden = data.getDatenbank_vorhanden();    	    
             if(!Datenbank_vorhanden){
            	 createDB();
             }              
                  
                  
       
        	mWebView = (WebView) findViewById(R.id.newsView);
        	mWebView.getSettings().setJavaScriptEnabled(true); 
        	mWebView.setWebViewClient(new WebViewClient() {
        	    @Override
        	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	    		    boolean override = false;
        	            if (url != null) {
        	                view.getContext().startActivity(
        	                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        	                override = true;
        	            }
        	                return override;
        	    }
        	});        	        	
        	        	
        	mWebView.loadUrl("http://www.news-portal.example/mobnews.php");	            		
                           	
            
            
            
        	
        	              
                        
       
            	    if(superglobal.getFirstrun()){
            			Toast.makeText(context, "PNs synchronisieren", Toast.LENGTH_SHORT).show();
            		}       
            	    
            	    
            	    handlerweb = new PNWebhandler();
            	    handlerweb.getnewpns(getApplicationContext(), data.getUser_name(), data.getUser_pw());
                
          
                
                
            	buttons();  
            	
        } else{
     	  	Intent myIntent = new Intent(this, login.class);
            startActivity(myIntent);        	
        }  
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    
    
    @Override
    public void onBackPressed() {
       
        if (doubleBackToExitPressedOnce) {
        	//app schliessen
        	Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        	
            return;
        }
        

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Drücke nochmals um die App zu schliessen", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            	doubleBackToExitPressedOnce = false;                       
            }
        }, 2000);
    }

    
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		    	 	    	    	
		     switch (item.getItemId()) {
		     
	        
		        case R.id.action_settings:
		            Toast.makeText(getBaseContext(), "V 0.05 (20.09.2014)", Toast.LENGTH_LONG).show();
		           
		            return true;
		        case R.id.action_logout:
		            //wegen logout id entfernen
		        	Context context = getApplicationContext();
		            savedata data = new savedata( context );
		            data.setUser_id(0);
		            data.setDatenbank_vorhanden(false);
		            //neue activity
		            Intent myIntent = new Intent(this, login.class);
		            startActivity(myIntent);
		            
		            superglobal superglobal = 
		                    (superglobal)getApplicationContext();
		            superglobal.setOpendb(false);
		            
		            return true;
		        default:
		            return super.onOptionsItemSelected(item);
		    }
		}       
	 
  
	 //button click
	 
  	 void buttons(){
		 
		 Button episoden = (Button)findViewById(R.id.Episoden);
		 episoden.setOnClickListener(new View.OnClickListener() {	      	
	      	public void onClick(View v) {
	      		
	      		Context context = getApplicationContext();
	            savedata data = new savedata( context );
	              
	            Intent myIntent;
	            String vlang = data.getVideo_lang();
	            if(vlang.equals("de")){
	            	myIntent = new Intent(Main.this, Videopicker.class);
	            } else{
	            	myIntent = new Intent(Main.this, Videopickerjp.class);
	            }
	            
	            startActivity(myIntent);	      		
	      	}
	      });
  	 
  	 
		 Button chat = (Button)findViewById(R.id.Chat);
		 chat.setOnClickListener(new View.OnClickListener() {	      	
	      	public void onClick(View v) {
	            Intent myIntent = new Intent(Main.this, Chat.class);
	            startActivity(myIntent);	      		
	      	}
	      });
		

	
  	 
		 Button nachrichten = (Button)findViewById(R.id.Nachrichten);
		 savedata data = new savedata( getApplicationContext() );
        
		 Cursor cursor = db.rawQuery("SELECT COUNT (*) FROM Unterhaltungen WHERE (\',\' || Gelesen || \',\') NOT LIKE ?",
		   	                          new String[] {"%,"+String.valueOf(data.getUser_id())+",%"});
		 cursor.moveToFirst();
		 
		 int anzneuepn = cursor.getInt(0);	 	    
		 cursor.close();	
  	   
		
		 if(anzneuepn==0){
			 nachrichten.setText("Nachrichten");
		 } else{
			 nachrichten.setText("Nachrichten ("+anzneuepn+")");
		 }
		 
		 
		 nachrichten.setOnClickListener(new View.OnClickListener() {	      	
	      	public void onClick(View v) {
	            Intent myIntent = new Intent(Main.this, PNs.class);
	            startActivity(myIntent);	      		
	      	}
	      });
	      	
  	 }

 	 
	 
  	@Override
   	public void onPause() {
   		super.onPause();
           
         }
  	
  	
  	public void createDB(){
  		
  		Context context = getApplicationContext();
        savedata data = new savedata( context );
  		
  		
  		db.execSQL("CREATE TABLE IF NOT EXISTS Nachrichten ( ID INTEGER PRIMARY KEY UNIQUE " +
        		", Zeitpunkt INTEGER, Von TEXT,Nachricht TEXT,Unterhaltung INTEGER,Gelesen TEXT);");
     
  		db.execSQL("CREATE TABLE IF NOT EXISTS Unterhaltungen ( ID INTEGER PRIMARY KEY UNIQUE, Beteiligte TEXT, Neustenachricht INTEGER," +
        		"Betreff TEXT,Geloescht TEXT,Gelesen TEXT,LetzerSender TEXT,Ordner TEXT);");	  
       
  		 db.execSQL("CREATE TABLE IF NOT EXISTS Benutzer ( ID INTEGER PRIMARY KEY UNIQUE " +
	        		", Benutzername TEXT);");
  		
  		data.setDatenbank_vorhanden(true);
  	}
	
}
