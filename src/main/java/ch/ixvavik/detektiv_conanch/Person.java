/*
 * Holds a name and a password string, each set and read through plain accessors.
 */
package ch.ixvavik.detektiv_conanch;

public class Person {

	/**
	 * Stays null until setName is called.
	 */
	private String name;
	private String PW;
	
	public String getName()
	{
		return name;
	}
	public String getPW()
	{
		return PW;
	}
	
	public void setName(String namen)
	{
		name = namen;
	}
	public void setPW(String pw)
	{
		PW = pw;
	}
	
}
