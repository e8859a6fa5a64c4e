/*
 * Stores user settings and playback position in the private SharedPreferences file USER_PREFS, one
 * key per value. The constructor opens the file and creates one editor that every setter reuses.
 * Getters read directly and return a fixed default when a key was never written. Each setter
 * writes one key and commits synchronously, so the value is on disk when the setter returns and a
 * new instance sees it.
 */
package ch.ixvavik.detektiv_conanch;

import android.content.Context;
import android.content.SharedPreferences;

public class savedata {
	/**
	 * Renaming the file starts from an empty store, so every getter falls back to its default.
	 */
	private static final String USER_PREFS = "USER_PREFS";
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	private String user_name = "user_name_prefs";
	private String user_id = "user_id_prefs";
	private String user_pw = "user_pw_prefs";
	private String video_lang = "video_lang_prefs";
	private String video_newest = "video_newest_prefs";
	private String video_lastprogressjp = "video_lastprogressjp_prefs";
	private String video_lastprogressde = "video_lastprogressde_prefs";
	private String video_lastepisodJP = "video_lastepisodJP_prefs";
	/**
	 * The stored key text differs from the field name; keys match by exact string, so editing any
	 * key string here leaves values saved under the old key unread.
	 */
	private String video_lastepisodDE = "video_lastdepisodDE_prefs";
	private String chat_screenon = "chat_screenon_prefs";
	private String chat_logof = "chat_logof_prefs";
	private String datenbank_vorhanden= "datenbank_vorhanden_prefs";
	
	/**
	 * The editor is created once here and shared by all setters of this instance.
	 */
	public savedata(Context context){
	    this.appSharedPrefs = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
	    this.prefsEditor = appSharedPrefs.edit();
	}
	
	public int getUser_id() {
		return appSharedPrefs.getInt(user_id, 0);
	}

	public void setUser_id(int _user_id) {
		prefsEditor.putInt(user_id, _user_id).commit();
	}
	
	public String getUser_name() {
		return appSharedPrefs.getString(user_name, "unkown");
	}

	public void setUser_name(String _user_name) {
		prefsEditor.putString(user_name, _user_name).commit();
	}
	
	public String getVideo_lang() {
		return appSharedPrefs.getString(video_lang, "de");
	}

	public void setVideo_lang(String _video_lang) {
		prefsEditor.putString(video_lang, _video_lang).commit();
	}
	
	public int getVideo_newest() {
		return appSharedPrefs.getInt(video_newest, 700);
	}

	public void setVideo_newest(int _video_newest) {
		prefsEditor.putInt(video_newest, _video_newest).commit();
	}
	
	public int getVideo_lastprogressjp() {
		return appSharedPrefs.getInt(video_lastprogressjp, 0);
	}

	public void setVideo_lastprogressjp(int _video_lastprogressjp) {
		prefsEditor.putInt(video_lastprogressjp, _video_lastprogressjp).commit();
	}
	
	public int getVideo_lastprogressde() {
		return appSharedPrefs.getInt(video_lastprogressde, 0);
	}

	public void setVideo_lastprogressde(int _video_lastprogressde) {
		prefsEditor.putInt(video_lastprogressde, _video_lastprogressde).commit();
	}
	
	/**
	 * Defaults to episode 1 while both progress values default to 0, so a fresh install starts at
	 * episode 1 with no saved progress.
	 */
	public int getVideo_lastepisodDE() {
		return appSharedPrefs.getInt(video_lastepisodDE, 1);
	}

	public void setVideo_lastepisodDE(int _video_lastepisodDE) {
		prefsEditor.putInt(video_lastepisodDE , _video_lastepisodDE).commit();
	}
	
	public int getVideo_lastepisodJP() {
		return appSharedPrefs.getInt(video_lastepisodJP, 1);
	}

	public void setVideo_lastepisodJP(int _video_lastepisodJP) {
		prefsEditor.putInt(video_lastepisodJP , _video_lastepisodJP).commit();
	}

	/**
	 * This default is "unknow" while getUser_name returns "unkown", so a caller testing for an
	 * unset value must compare against each getter's own string.
	 */
	public String getUser_pw() {
		return appSharedPrefs.getString(user_pw, "unknow");
	}

	public void setUser_pw(String _user_pw) {
		prefsEditor.putString(user_pw, _user_pw).commit();
	}
	
	public boolean getChat_screenon(){
		return appSharedPrefs.getBoolean(chat_screenon, false);
	}
	
	public void setChat_screenon(boolean _chat_screenon){
		prefsEditor.putBoolean(chat_screenon,_chat_screenon).commit();
	}

	/**
	 * Defaults to true, unlike the chat screen and database flags, which default to false.
	 */
	public boolean getChat_logof() {
		return appSharedPrefs.getBoolean(chat_logof, true);
	}

	public void setChat_logof(boolean _chat_logof) {
		prefsEditor.putBoolean(chat_logof,_chat_logof).commit();
	}
	
	public boolean getDatenbank_vorhanden(){
		return appSharedPrefs.getBoolean(datenbank_vorhanden, false);
	}
	
	public void setDatenbank_vorhanden(boolean _datenbank_vorhanden){
		prefsEditor.putBoolean(datenbank_vorhanden, _datenbank_vorhanden).commit();
	}
}
