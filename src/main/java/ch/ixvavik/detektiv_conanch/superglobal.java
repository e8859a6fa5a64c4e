/*
 * Holds a shared SQLite handle and two flags on the Application object for every component in the
 * process; they start null, false and true and change without synchronization.
 */
package ch.ixvavik.detektiv_conanch;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

public class superglobal extends Application{
	public SQLiteDatabase db;
	public boolean opendb = false;
	public boolean firstrun = true;
	
	public superglobal(){

	}
	
	public SQLiteDatabase getDB(){
		return db;
	}
	
	public void setDB(SQLiteDatabase _db){
		db = _db;
	}
	
	public boolean getOpendb(){
		return opendb;
	}
	
	public void setOpendb(boolean _opendb){
		opendb = _opendb;
	}
	
	public boolean getFirstrun(){
		return firstrun;
	}
	
	public void setFirstrun(boolean _firstrun){
		firstrun = _firstrun;
	}
}
