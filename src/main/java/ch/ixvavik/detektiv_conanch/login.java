/*
 * Logs the user in against the server. The button handler first checks that both fields are filled
 * and a network is connected. An HttpAsyncTask then copies the fields into a Person on the main
 * thread, POSTs them as JSON from the worker thread and maps the reply to a toast. A successful
 * reply stores the login in savedata and opens Main. Back must be pressed twice within two seconds
 * to leave for the home screen.
 */
package ch.ixvavik.detektiv_conanch;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class login extends Activity implements View.OnClickListener {
	EditText etName;
	Button btnPost;
	EditText PW;
	/**
	 * Filled in onPreExecute and read afterwards by doInBackground and onPostExecute of the same
	 * task.
	 */
	Person person;
	public PNWebhandler handler; //PN
	/**
	 * Set by the first Back press and cleared two seconds later by a posted callback.
	 */
	public boolean doubleBackToExitPressedOnce;// Zweimal Back -> App schliessen
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		etName = (EditText)findViewById(R.id.etName);
		PW = (EditText)findViewById(R.id.pw);
		btnPost = (Button)findViewById(R.id.btnPost);
		btnPost.setOnClickListener(this);
		
		ActionBar ab = getActionBar();
		ab.setTitle("Login");
		ab.setDisplayShowHomeEnabled(false);
		
	}

	/**
	 * Static, so the worker thread needs only the Person, not the activity's views. Any exception
	 * is logged and turns into "Fehler", the same value as a missing stream.
	 */
	public static String POST(String url, Person person){
		
		InputStream inputStream = null;
        String result;
        
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("befehl","login");	
            jsonObject.accumulate("name", person.getName());
            jsonObject.accumulate("password", person.getPW());
            String json = jsonObject.toString();

            StringEntity se = new StringEntity(json,"UTF-8");

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json; charset=utf-8");
            
            HttpResponse httpResponse = httpclient.execute(httpPost);
        
            inputStream = httpResponse.getEntity().getContent();

            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Fehler";
        } catch (Exception e) {
            Log.d("InputStream", e.toString());
            result = "Fehler";
        }
        return result;
	}
	/**
	 * Returns true only when an active network exists and reports itself connected; onClick sends
	 * no request otherwise.
	 */
	public boolean isConnected(){
	    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	        if (networkInfo != null && networkInfo.isConnected()) 
	            return true;
	        else 
	            return false;   
	}
	  
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btnPost:
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Validation runs before the connectivity check, so an empty field is reported even
			// when offline. The keyboard is hidden before each of these toasts.
			if(!this.validate()){
				imm.hideSoftInputFromWindow(PW.getWindowToken(), 0);
				Toast.makeText(getBaseContext(), "Benutzer oder Passwort fehlt!", Toast.LENGTH_SHORT).show();
				break;
			}
			if(isConnected()){
				new HttpAsyncTask().execute("http://www.anime-portal.example/android/handler.php");
			}else{
				imm.hideSoftInputFromWindow(PW.getWindowToken(), 0);
				Toast.makeText(getBaseContext(), "Bitte aktiviere WLAN oder mobile Daten", Toast.LENGTH_SHORT).show();
			}
			
		break;

		}
	}
	/**
	 * Fields that contain only spaces count as empty, but the texts sent to the server are the
	 * untrimmed values.
	 */
	private boolean validate(){
		if(etName.getText().toString().trim().equals(""))
			return false;
		else if(PW.getText().toString().trim().equals(""))
			return false;
		else
			return true;
	}
	
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
	@Override
	   protected void onPreExecute() {
	       	// The views are read here on the main thread, because doInBackground runs on a worker
	       	// thread that must not touch them.
	       	person = new Person();
	       	person.setName( etName.getText().toString());
	       	person.setPW(PW.getText().toString());
	   }
	@Override
	   protected String doInBackground(String... urls) {
	       	return POST(urls[0],person);
	   }
	
	   
	  @Override
	   protected void onPostExecute(String result) {
			if(result != "Fehler" ){
			String errorm = "";
			String errors = "";
				try{
					JSONObject jObject = new JSONObject(result);
					// Both error and id must be present in the reply. If either key is missing,
					// getString throws and the JSON error toast appears instead of any message
					// below.
					errors = jObject.getString("error");
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					final int id = Integer.parseInt(jObject.getString("id"));
					// Known error texts are checked before the id, so an error wins even if a
					// positive id came with it; for example, "error: blocked" shows the blocked
					// message. With no known error, an id above 0 counts as success, and 0 or less
					// as an unknown failure.
					if(errors.equals("error: user does not exist")){
						imm.hideSoftInputFromWindow(PW.getWindowToken(), 0);
						errorm = "Benutzer existiert nicht!";
					}else if(errors.equals("error: blocked")){
						imm.hideSoftInputFromWindow(PW.getWindowToken(), 0);
						errorm = "Der Account ist gesperrt!";
					}else if(errors.equals("error: not activated")){
						imm.hideSoftInputFromWindow(PW.getWindowToken(), 0);
						errorm = "Der Account wurde noch nicht aktiviert!";
					}else if(errors.equals("error: wrong password")){
						imm.hideSoftInputFromWindow(PW.getWindowToken(), 0);
						errorm = "Ein falsches Passwort wurde eingegeben!";
					}else if(id > 0){
						Context context = getApplicationContext();
						// Saves the name and password that were sent, together with the id from
						// the reply. Main is started afterwards.
						savedata data = new savedata(context);
						data.setUser_name(person.getName());
						data.setUser_id(id);
						data.setUser_pw(person.getPW());
						errorm = "Login gespeichert!";
						Intent myIntent = new Intent(login.this, Main.class);
						login.this.startActivity(myIntent);
					}else{
						errorm = "Es ist ein unbekannter Fehler aufgetreten.";
					}
					Toast.makeText(getBaseContext(), errorm, Toast.LENGTH_SHORT).show();
				}catch(JSONException e){
					Toast.makeText(getBaseContext(), "Es ist ein JSON Fehler aufgetreten", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getBaseContext(), "Es ist ein Verbindungsfehler aufgetreten", Toast.LENGTH_LONG).show();
			}
		}
	  }
	/**
	 * Joins all lines without line breaks, then closes the stream.
	 */
	public static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

	}
	@Override
	public void onBackPressed() {
	    // A second press within the window starts the home screen as a new task instead of
	    // finishing the activity.
	    if (doubleBackToExitPressedOnce) {
	    	Intent startMain = new Intent(Intent.ACTION_MAIN);
	    	startMain.addCategory(Intent.CATEGORY_HOME);
	        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(startMain);
	    } else {
		    this.doubleBackToExitPressedOnce = true;
		    Toast.makeText(this, "Drücke nochmals um die App zu schliessen", Toast.LENGTH_SHORT).show();

		    // After 2000 ms the flag resets, so a later press counts as a first press again and
		    // only shows the hint.
		    new Handler().postDelayed(new Runnable() {

		        @Override
		        public void run() {
		        	doubleBackToExitPressedOnce=false;
		        }
		    }, 2000);
	    }
	}
}
