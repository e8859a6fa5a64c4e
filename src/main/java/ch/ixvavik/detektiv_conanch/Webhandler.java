/*
 * Sends JSON POST requests to a server handler in the background and applies the JSON reply to the
 * screen that started them. Each entry method stores the calling context, sets one of the mode
 * flags epcheck, chat or chatuser, clears the rest and starts an HttpAsyncTask. POST, on the
 * worker thread, builds the request body from those flags. onPostExecute, on the main thread,
 * reads the same flags again to decide what to do with the reply. The flags and context are
 * instance fields read only when the reply arrives, so one instance should have one request in
 * flight at a time.
 */
package ch.ixvavik.detektiv_conanch;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Webhandler extends Application {
	
	//Global
	public Context context;
	/**
	 * When set, the raw reply text is shown as a long toast. Every entry method clears it.
	 */
	public boolean debug = false;
	public boolean chat = false;
	public boolean chatuser = false;
	public String username = "";
	public String pw = "";
	public boolean epcheck = false;
	WebView mWebView=null;
	
	
	//Neuste Episoden abfragen
	public void getnewep(Context t){
		// Asks for the newest episode number. The reply is written to savedata, not returned to
		// the caller.
		context = t;	
		epcheck = true;
		debug = false;
		chatuser = false;
		chat = false;
		new HttpAsyncTask().execute("http://www.anime-portal.example/android/handler.php");
	}
	
	//Chat oeffnen
	public void openchat(Context t,String _user,String _pw){
		// Requests the chat page address for the given credentials. The reply replaces the layout
		// of the context, which must be a Chat activity, with a web view showing that address.
		context = t;	
		chat = true;
		chatuser = false;
		debug = false;
		epcheck = false;
		username = _user;
		pw = _pw;
		new HttpAsyncTask().execute("http://www.anime-portal.example/android/chat.php");
	}
	/**
	 * Requests the list of chat users. The context must be a Chat activity that holds the list
	 * views filled from the reply.
	 */
	public void getchatuser(Context t){
		context = t;
		chatuser = true;
		chat = false;
		debug = false;
		epcheck = false;
		new HttpAsyncTask().execute("http://www.anime-portal.example/android/handler.php");
	}
	
	/**
	 * Runs on the worker thread. In chat mode the body carries the credentials; in the other modes
	 * it carries a befehl command. The flags are checked in that order, so chat takes precedence
	 * if several are set. Returns the reply joined into one string, or "Fehler" when no stream
	 * comes back or any step throws.
	 */
	public String POST(String url){
		
		InputStream inputStream = null;
        String result = "Fehler";
        
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            JSONObject jsonObject = new JSONObject();
            
            if(chat == true){
            	jsonObject.accumulate("password", pw);
                jsonObject.accumulate("name", username);
            }else if(epcheck == true){
            	jsonObject.accumulate("befehl", "hepisod");
            }else if(chatuser == true){
            	jsonObject.accumulate("befehl", "chatuser");
            }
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
        }
        return result;
	}
	
	/**
	 * Concatenates all lines with their line breaks dropped, so the lines {"a": and 1} become
	 * {"a":1}. The stream is closed only after the last line is read.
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
	
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
	@Override
	   protected String doInBackground(String... urls) {

	       return POST(urls[0]);
	   }
	  @Override
	   protected void onPostExecute(String result) {
			if(result != "Fehler" ){
				try{
					JSONObject jObject = new JSONObject(result);
					if(epcheck){
						// newestep is read as a string and parsed to an int before it is stored
						// for the pickers to read.
						int newep = Integer.parseInt(jObject.getString("newestep"));
						savedata data = new savedata(context);
						data.setVideo_newest(newep);
					}
					if(chat){
						//Hier webview
						final String chaturl = jObject.getString("url");
	
						// Casts the context to Chat, swaps its layout for the chat layout and
						// enables JavaScript in the web view it contains.
						Chat da = (Chat) context;
						da.setContentView(R.layout.activity_chat);
						mWebView = (WebView) da.findViewById(R.id.chatView);
						mWebView.getSettings().setJavaScriptEnabled(true);
						mWebView.setWebViewClient(new WebViewClient() {
						    @Override
						    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						        // On a load error the view shows fakesite as HTML in place of the
						        // failed page.
						        String fakesite = "";//Loading Fehler
						        mWebView.loadData(fakesite, "text/html; charset=UTF-8", null);
						    }
						    @Override
						    public boolean shouldOverrideUrlLoading(WebView view, String url) {
						    	// A link to the one fixed address loads inside the view only when
						    	// it also equals chaturl. Any other non-null link opens through an
						    	// ACTION_VIEW intent, and returning true keeps the view from
						    	// loading it itself.
						    	if(url.equals("http://www.chat-home.example/")){
						    		if(url.equals(chaturl)){
						    			view.loadUrl(url);
						    		}
						    	}else if (url != null) { 
			                        view.getContext().startActivity( 
			                        		new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			                         
			                    } else { 
			                        return false;
			                    }       
			                return true;
						    }
						});
						
						if(mWebView.getUrl() == null){
							mWebView.loadUrl(chaturl); // Anzeigen von webview
						}
					}
					if(chatuser){
						String chatusers = jObject.getString("chatuser");
						List<String> arrayliste= new ArrayList<String>();
						// The reply lists names separated by colons, and they are sorted ignoring
						// case, so "bob:Anna:carl" shows as Anna, bob, carl. The chatuserlist
						// container is then made visible.
						String[] split = chatusers.split(":");
				
						for(int i=0;i<split.length;i++){
							arrayliste.add(split[i]);
						}
						Collections.sort(arrayliste, new Comparator<String>() {
						  public int compare(String s1, String s2) {
						    return s1.compareToIgnoreCase(s2);
						  }
						});
						Chat cs = (Chat) context;
						ListView listChatuser = (ListView)cs.findViewById(R.id.listChatusers);
						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(cs,android.R.layout.simple_list_item_1,arrayliste);
					    listChatuser.setAdapter(arrayAdapter);
					    cs.findViewById(R.id.chatuserlist).setVisibility(View.VISIBLE);
					}
					if(debug){
						Toast.makeText(context, result, Toast.LENGTH_LONG).show();
					}
				}catch(JSONException e){
					
				}
			}
		}
	  }	
}
