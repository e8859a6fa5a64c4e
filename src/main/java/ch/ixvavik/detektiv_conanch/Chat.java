package ch.ixvavik.detektiv_conanch;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Switch;

public class Chat extends Activity {
		
	
	WebView mWebView = null;
	public Webhandler handler;	
	Switch StandbySW = null;
	Switch AktivSW = null;
	public int timertime = 10000000;
	boolean menuisshowing = false;
	boolean timervar = true;
	boolean settingsactive = false;
	boolean usersactive = false;
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
		ActionBar ab = getActionBar();
	    ab.setTitle("Zurück"); 
	    ab.setDisplayShowHomeEnabled(false);
        setContentView(R.layout.activity_chat);        	
        	
        	
          	 
        	mWebView = (WebView) findViewById(R.id.chatView);
        	mWebView.getSettings().setJavaScriptEnabled(true); 
        	mWebView.setWebViewClient(new WebViewClient() {
        	    @Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	        //leere seite
        	    	String fakesite = "";
        	    	mWebView.loadData(fakesite, "text/html; charset=UTF-8", null); 
        	    }
        	});
    	             
        
        	
                handler = new Webhandler();            
                
                
                Context context = getApplicationContext();
                savedata data = new savedata( context );
                String password = data.getUser_pw();
                String username = data.getUser_name();
            	
            	handler.openchat(this, username, password);
            	
            	// Handy ausschalten verhindern
            	boolean screenflag = data.getChat_screenon();
            	if(screenflag){
            	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            	}
               
       
                
            	
            	
            	
    }
    
    
    
    
	
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat, menu);
       
		return true;
    }
	 
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
		 
			boolean result = true; 
		     switch (item.getItemId()) {
		        case R.id.action_chatuser:
		          
		        		if(!settingsactive){
		        		if(menuisshowing&&timervar){
		        			
		        			findViewById(R.id.chatuserlist).setVisibility(View.INVISIBLE);
		        			 menuisshowing = false;
		        			 timervar = false;
		        			 usersactive = false;
		        			 
		        		} else if(timervar){
		        			handler.getchatuser(this);
		        			menuisshowing = true;
		        			timervar = false;
		        			usersactive = true;
		        		}
		        		
		        		new android.os.Handler().postDelayed(
		        			    new Runnable() {
		        			        public void run() {
		        			        	timervar = true;
		        			        }
		        			    }, 300);
		        		
		        		}
		        		
		        	
	            
	            result = false;
	            break;
		        case R.id.action_settings:
		          if(!usersactive){  
		        	  Context context = getApplicationContext();
		        		savedata data = new savedata( context );  
		        		
		        		if(menuisshowing&&timervar){
		        			
		        			
		        			//speicherung
		        			boolean Standby = StandbySW.isChecked();
		        			if(Standby){
		        				data.setChat_screenon(true);	    
		        			    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        			} else{
		        				data.setChat_screenon(false);
		        			    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        			}
		        			
		        			
		        			boolean Aktiv = AktivSW.isChecked();
		        			if(Aktiv){
		        				data.setChat_logof(false);
		        			} else{
		        				data.setChat_logof(true);		        				
		        			}
		        			
		        			findViewById(R.id.einstellungenwindows).setVisibility(View.INVISIBLE);
		        			 settingsactive = false;
		        			 menuisshowing = false;
		        			 timervar = false;
		        			 
		        		} else if(timervar){

		        			findViewById(R.id.einstellungenwindows).setVisibility(View.VISIBLE);
		        			StandbySW = (Switch) findViewById(R.id.standbysw);
		        			AktivSW = (Switch) findViewById(R.id.aktivsw);
		        			
		        			
		        			
		        				boolean screenon = data.getChat_screenon();
		        				if(screenon){
		        					StandbySW.setChecked(true);									        					
		        				} else{
		        					StandbySW.setChecked(false);		        					
		        				}
		        				
		        				boolean logof = data.getChat_logof();
		        				if(logof){
		        					AktivSW.setChecked(false);									        					
		        				} else{
		        					AktivSW.setChecked(true);		        					
		        				}
		        			
		        			menuisshowing = true;
		        			timervar = false;
		        			settingsactive = true;
		        			
		        		}
		        		
		        	}
		          
		          new android.os.Handler().postDelayed(
		        		  new Runnable() {
		        			  public void run() {
		        				  timervar = true;
		        			  }
		        		  }, 300);
	            
	            result = true;
	            break;
		        case android.R.id.home:
		        	
		            // app icon in action bar clicked; go home
		        	
		        	String fakesite = "";
        	    	mWebView = (WebView) findViewById(R.id.chatView);
        	    	mWebView.loadData(fakesite, "text/html; charset=UTF-8", null);
		            Intent myIntent = new Intent(this, Main.class);
		            startActivity(myIntent);
		            
		            
		            
		            result = true;
		            break;
		            
		        default:
		            result = true;
		            break;
		    }
		
		     
		  return result;
		  
		}
	 
	 
	 
	 @Override
	    public void onBackPressed() {
		    	
				String fakesite = "";
		    	mWebView = (WebView) findViewById(R.id.chatView);
		    	mWebView.loadData(fakesite, "text/html; charset=UTF-8", null);
	            //zurückgehen
	            Intent myIntent = new Intent(this, Main.class);
	            startActivity(myIntent);	
	            
	            
	            
		    }
	 
	 
 	 @Override
 		protected void onStop() {
 		 super.onStop();
 		 	Context context = getApplicationContext();
 			savedata data = new savedata( context );
 			boolean logof = data.getChat_logof();
 			if(logof){	
 				String fakesite = "";
 		    	mWebView = (WebView) findViewById(R.id.chatView);
 		    	mWebView.loadData(fakesite, "text/html; charset=UTF-8", null);
 			}
 			
 			
          }
 	
 	 @Override
  		protected void onRestart() {
  		 super.onRestart();
  		
  			Context context = getApplicationContext();
            savedata data = new savedata( context );
            boolean logof = data.getChat_logof();
            if(logof){
            	
            	String password = data.getUser_pw();
                String username = data.getUser_name();
            	
            	handler.openchat(this, username, password);
            	
            }
          }
	
}
