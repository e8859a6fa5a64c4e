/*
 * Synchronises private messages between the app's local SQLite database and a web endpoint, and
 * also sends messages and marks conversations as read through it. Each public entry method sets
 * one of four mode flags, plus the fields its request needs, and then starts a fresh
 * HttpAsyncTask. POST runs on the background thread and reads those flags and fields to build a
 * JSON command. onPostExecute reads the same flags again on the UI thread to decide how to handle
 * the reply. Fetching messages pages through the server's answers and, once finished, chains into
 * fetching user names, which also pages.
 */
package ch.ixvavik.detektiv_conanch;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PNWebhandler extends Application {
	public Context context;
	public HttpAsyncTask asynctask;
	/**
	 * Mode flags: every entry method sets exactly one of them to true and the others to false.
	 * Both POST and onPostExecute branch on them, so changing them while a task is in flight
	 * changes how its request is built and how its reply is handled.
	 */
	public boolean newpns = false;
	public boolean usernamen = false;
	public boolean pngelesenb = false;
	public boolean sendpn = false;
	public String username = "";
	public String Nachrichteninhalt = "";
	public String Unterhaltungsid;
	public String pw = "";
	public SQLiteDatabase db;

	/**
	 * Stores the context, database handle and credentials that POST and onPostExecute rely on. The
	 * context must be a superglobal, because it is cast to one.
	 */
	public void getnewpns(Context contexts,String _user,String _pw)
	{
		context = contexts;
		db = ((superglobal) context).getDB();
		newpns = true;
		pngelesenb = false;
		sendpn = false;
		usernamen = false;

		username = _user;
		pw = _pw;

		asynctask = new HttpAsyncTask();

		if(asynctask.getStatus() != AsyncTask.Status.RUNNING)
			asynctask.execute("http://pn.example/android/PNtoAndroid.php");
	}

	/**
	 * Sets neither context, db nor credentials, so it reuses whatever an earlier getnewpns left
	 * behind. onPostExecute calls it once the message import has finished.
	 */
	public void getusernames()
	{
		newpns = false;
		pngelesenb = false;
		sendpn = false;
		usernamen = true;

		asynctask = new HttpAsyncTask();

		if(asynctask.getStatus() != AsyncTask.Status.RUNNING)
			asynctask.execute("http://pn.example/android/PNtoAndroid.php");
	}

	/**
	 * Sends a mark-as-read command for one conversation, using the credentials left by an earlier
	 * call. onPostExecute has no branch for this mode, so the reply gets no handling.
	 */
	public void pngelesen(Context contexts,String _Unterhaltungsid)
	{
		newpns = false;
		usernamen = false;
		sendpn = false;
		pngelesenb = true;
		context = contexts;
		Unterhaltungsid = _Unterhaltungsid;

		asynctask = new HttpAsyncTask();

		if(asynctask.getStatus() != AsyncTask.Status.RUNNING)
			asynctask.execute("http://pn.example/android/PNtoAndroid.php");
	}

	/**
	 * The result is reported only by a toast: success when the reply contains sendepn equal to 1,
	 * failure otherwise.
	 */
	public void sendpn(Context contexts,String _Unterhaltungsid,String _Nachrichteninhalt,String _user,String _pw)
	{
		newpns = false;
		usernamen = false;
		sendpn = true;
		pngelesenb = false;
		context = contexts;
		username = _user;
		pw = _pw;
		Unterhaltungsid = _Unterhaltungsid;
		Nachrichteninhalt = _Nachrichteninhalt;

		asynctask = new HttpAsyncTask();

		if(asynctask.getStatus() != AsyncTask.Status.RUNNING)
			asynctask.execute("http://pn.example/android/PNtoAndroid.php");
	}

	/*
	 * Die Netzwerkverbindung läuft in einem separaten Thread (AsyncTask)
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {

			// Only the first URL is used. POST never throws; on failure it returns the text
			// "Fehler" instead.
			return POST(urls[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			if(newpns)
			{
				ContentValues cUnterhaltungen = new ContentValues();//Als Zwischenspeicher für Relation Unterhaltungen
				ContentValues cNachrichten = new ContentValues();//Als Zwischenspeicher für Relation Nachrichten

				try {

					JSONObject jObject = new JSONObject(result);
					JSONArray jAUnterhaltungen = jObject.getJSONArray("Unterhaltungen"); // Für die Relation Unterhaltungen
					JSONArray jANachrichten = jObject.getJSONArray("Nachrichten");//Für die Relation Nachrichten
					JSONArray jAAnzahl = jObject.getJSONArray("Anzahl");//Anzahl der Unterhaltungen

					// The Anzahl array carries its counts in separate objects: index 0 holds
					// anzUnterhaltungen, and index 2 holds neueUnterhaltungen, which is read
					// further down.
					int AnzahlUnterhaltungen = Integer.parseInt(jAAnzahl.getJSONObject(0).getString("anzUnterhaltungen"));

					// A count of zero stores nothing and starts no follow-up request, so the
					// user-name sync is not triggered from this reply.
					if(AnzahlUnterhaltungen != 0) {//Es ist Importiert worden

						for (int i = 0; i < jAUnterhaltungen.length(); i++) {
							JSONObject jOUnterhaltungen = jAUnterhaltungen.getJSONObject(i);

							// The same ContentValues object is reused for every row, but each key
							// is put again on each pass, so no value carries over from the
							// previous row. CONFLICT_REPLACE overwrites a stored row that has the
							// same key, so conversations the server sends again are updated in
							// place.
							cUnterhaltungen.put("ID", Integer.parseInt(jOUnterhaltungen.getString("ID")));
							cUnterhaltungen.put("Neustenachricht", Integer
									.parseInt(jOUnterhaltungen.getString("Neustenachricht")));
							cUnterhaltungen.put("Beteiligte",
									jOUnterhaltungen.getString("Beteiligte"));
							cUnterhaltungen.put("Betreff", jOUnterhaltungen.getString("Betreff"));
							cUnterhaltungen.put("Geloescht",
									jOUnterhaltungen.getString("Geloescht"));
							cUnterhaltungen.put("Gelesen", jOUnterhaltungen.getString("Gelesen"));
							cUnterhaltungen.put("LetzerSender",
									jOUnterhaltungen.getString("LetzterSender"));
							cUnterhaltungen.put("Ordner", jOUnterhaltungen.getString("Ordner"));
							db.insertWithOnConflict("Unterhaltungen", null, cUnterhaltungen //In der Datenbank Speichern
									,SQLiteDatabase.CONFLICT_REPLACE	);

						}
						for (int i = 0; i < jANachrichten.length(); i++) {
							JSONObject jONachrichten = jANachrichten.getJSONObject(i);

							cNachrichten.put("ID", Integer.parseInt(jONachrichten.getString("ID")));
							cNachrichten.put("Zeitpunkt"
									,Integer.parseInt(jONachrichten.getString("Zeitpunkt")));
							cNachrichten.put("Von"
									,jONachrichten.getString("Von"));
							cNachrichten.put("Nachricht"
									,jONachrichten.getString("Nachricht"));
							cNachrichten.put("Unterhaltung"
									,jONachrichten.getString("Unterhaltung"));
							cNachrichten.put("Gelesen"
									,jONachrichten.getString("Gelesen"));
							db.insertWithOnConflict("Nachrichten", null, cNachrichten//In der Datenbank Speichern
									,SQLiteDatabase.CONFLICT_REPLACE	);

						}
					// A count of exactly 50 is treated as a full page. Calling getnewpns again
					// makes POST recompute HDU and HDN from the rows just stored, so the next
					// request continues after them. If the server answers 50, 50 and then 20, the
					// third answer ends the loop.
					if( AnzahlUnterhaltungen == 50)//Bedeutet, dass es noch mehr Unterhaltungen gibt
					{

						int AnzUnt = Integer.parseInt(jAAnzahl.getJSONObject(2).getString("neueUnterhaltungen"));
						Toast.makeText(context, "PN Import - noch " + Integer.toString(AnzUnt) + " Unterhaltungen", Toast.LENGTH_SHORT).show();
						getnewpns(context, username, pw);//Führt sich erneut aus, bis alle Daten angekommen sind
					}
					else//Alle Nachrichten runtergeladen
					{
						// The toasts are shown only during the first run. The flag itself is
						// cleared later, after the user sync ends.
						if(((superglobal) context).getFirstrun())
						{
							Toast.makeText(context, "PNs synchronisiert", Toast.LENGTH_SHORT).show();
							Toast.makeText(context, "Beutzer synchronisieren", Toast.LENGTH_SHORT).show();
						}
						// The user-name sync starts only after the last message page has been
						// stored.
						getusernames();//Jetzt werden alle Namen Synchronisiert
					}
					}

				} catch (JSONException e) {

				}
			}
			else if(usernamen)
			{
				try {

					JSONObject jObject = new JSONObject(result);
					JSONArray jAUsers = jObject.getJSONArray("Users"); // Für die Relation Benutzer
					// i is declared outside the loop so that its final value, the number of users
					// stored, can be tested afterwards. Exactly 1000 triggers another request,
					// whose HID is then the highest ID just stored.
					int i = 0;
					ContentValues cUsers = new ContentValues();//Als Zwischenspeicher für Relation Benutzer
					for( i = 0; i < jAUsers.length(); i++)
					{
						JSONObject jOUsers = jAUsers.getJSONObject(i);
						cUsers.put("ID", Integer.parseInt(jOUsers.getString("ID")));
						cUsers.put("Benutzername", jOUsers.getString("Benutzername"));
						db.insertWithOnConflict("Benutzer", null, cUsers //In der Datenbank Speichern
								,SQLiteDatabase.CONFLICT_REPLACE	);

					}
					if( i == 1000)
					{
						Toast.makeText(context, "Benutzer synchronisieren", Toast.LENGTH_SHORT).show();
						getusernames();
					}
					else
					{
						// First-run mode ends only here, once the user sync is complete, so the
						// first-run toasts appear throughout the whole initial sync.
						if(((superglobal) context).getFirstrun())
						{
							Toast.makeText(context, "Benutzer synchronisiert", Toast.LENGTH_SHORT).show();
							((superglobal)context).setFirstrun(false);
						}
					}

				} catch (JSONException e) {
				}
			}
			else if(sendpn)
			{
				try {

					JSONObject jObject = new JSONObject(result);
					// A missing key, or a reply that is not JSON at all (such as "Fehler"), throws
					// here and lands in the catch, which shows the same failure toast.
					if( jObject.getInt("sendepn") == 1)
						Toast.makeText(context, "Die Nachricht wurde erfolgreich verschickt",
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(context, "Die Nachricht wurde nicht verschickt (Sry Beta und so)",
								Toast.LENGTH_SHORT).show();


				} catch (JSONException e) {
					Toast.makeText(context, "Die Nachricht wurde nicht verschickt (Sry Beta und so)",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	public String POST(String url){

		InputStream inputStream = null;
		// Stays "Fehler" when the stream is null or when any exception occurs, because the catch
		// below discards it. Parsing "Fehler" as JSON then fails, so the newpns and usernamen
		// branches silently do nothing.
		String result = "Fehler";
		try {

			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(url);

			// 3. build jsonObject
			JSONObject jsonObject = new JSONObject();
			// The credentials are sent with every command, whichever mode is active.
			jsonObject.accumulate("password", pw);
			jsonObject.accumulate("name", username);

			if(newpns)
			{
				// Both values stay "0" when their table is empty. They are sent as strings,
				// because getString reads them that way.
				String HDU = "0",HDN = "0";
				//HDU und HDN werden hir nun ausgerechnet

				String sQUnterhaltungen = "SELECT Neustenachricht FROM Unterhaltungen ORDER BY Neustenachricht DESC LIMIT 1";
				String sQNachrichten = "SELECT Zeitpunkt FROM Nachrichten ORDER BY Zeitpunkt DESC LIMIT 1";
				// The query yields at most one row, the largest Neustenachricht stored so far.
				// Zeitpunkt is handled the same way below.
				Cursor cUnterhaltungen = db.rawQuery(sQUnterhaltungen,null);
				if(cUnterhaltungen != null)
				{
					if(cUnterhaltungen.getCount() > 0)
					{
						cUnterhaltungen.moveToFirst();
						HDU = cUnterhaltungen.getString(0);
					}
				}
				if(cUnterhaltungen != null)
					cUnterhaltungen.close();

				Cursor cNachrichten = db.rawQuery(sQNachrichten,null);
				if(cNachrichten != null)
				{
					if(cNachrichten.getCount() > 0)
					{
						cNachrichten.moveToFirst();
						HDN = cNachrichten.getString(0);
					}
				}
				if(cNachrichten != null)
					cNachrichten.close();

				jsonObject.accumulate("befehl", "newpns");
				jsonObject.accumulate("HDU", HDU);
				jsonObject.accumulate("HDN", HDN);
			}
			if(usernamen)
			{
				// HID is the highest user ID stored locally, or "0" when the Benutzer table is
				// empty.
				String HID = "0";
				String sQBenutzer = "SELECT ID FROM Benutzer ORDER BY ID DESC LIMIT 1";

				Cursor cBenutzer = db.rawQuery(sQBenutzer,null);
				if(cBenutzer != null)
				{
					if(cBenutzer.getCount() > 0)
					{
						cBenutzer.moveToFirst();
						HID = cBenutzer.getString(0);
					}
				}
				if(cBenutzer != null)
					cBenutzer.close();

				jsonObject.accumulate("befehl", "usernames");
				jsonObject.accumulate("HID", HID);
			}
			if( pngelesenb )
			{
				// The user ID comes from savedata rather than from the credentials, and it is sent
				// alongside them.
				savedata data = new savedata(context);
				int user_id = data.getUser_id();

				jsonObject.accumulate("befehl", "pngelesen");
				jsonObject.accumulate("unterhaltungsid", Unterhaltungsid);
				jsonObject.accumulate("userid", user_id);
			}

			if(sendpn)
			{
				savedata data = new savedata(context);
				int user_id = data.getUser_id();

				jsonObject.accumulate("befehl", "sendpn");
				jsonObject.accumulate("unterhaltungsid", Unterhaltungsid);
				jsonObject.accumulate("nachricht", Nachrichteninhalt);
				jsonObject.accumulate("userid", user_id);
			}
			// 4. convert JSONObject to JSON to String
			String json = jsonObject.toString();
			// 5. set json to StringEntity
			StringEntity se = new StringEntity(json,"UTF-8");

			// 6. set httpPost Entity
			httpPost.setEntity(se);

			// 7. Set some headers to inform server about the type of the content
			httpPost.setHeader("Accept", "application/json");
			// The charset declared here matches the UTF-8 encoding given to the StringEntity.
			httpPost.setHeader("Content-type", "application/json; charset=utf-8");

			// 8. Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);

			// 9. receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// 10. convert inputstream to string
			if(inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Fehler";

		} catch (Exception e) {

		}

		// 11. return result
		return result;
	}

	/**
	 * Joins the lines without separators, because readLine drops line terminators: a body of {"a":
	 * on one line and 1} on the next becomes {"a":1}. An IOException propagates to POST's catch,
	 * which leaves the result as "Fehler".
	 */
	public static String convertInputStreamToString(InputStream inputStream) throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream, "utf8"));
		String line = "";
		String result = "";
		while((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;
	}

}
