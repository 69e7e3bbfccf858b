package br.com.brivavio.mobilesolution.foundation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton over one private SharedPreferences file. Every key is stored as
 * "<currentUser>-<key>", so each user's values are kept apart.
 */
public class UserDefaults {
	
	private static UserDefaults instance = null;
	
	private String currentUser;
	
	private UserDefaults(){
	}
	
	public static UserDefaults getInstance(){
		if(instance == null){
			instance = new UserDefaults();
		}
		
		return instance;
	}
	
	// Filename of preferences
	protected static final String PREFS_FILE = "user_default";
	
	protected static final String ACCOUNT_ID = "account_id";
		
	public void setValueForKey(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		// commit writes synchronously, so the caller blocks until the value is on disk.
		prefs.edit().putString(getDefaultKey(key), value).commit();
	}
	
	public void setValueForKey(Context context, String key, int value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		prefs.edit().putInt(getDefaultKey(key), value).commit();
	}
	
	public void setValueForKey(Context context, String key, long value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		prefs.edit().putLong(getDefaultKey(key), value).commit();
	}
	
	public void setValueForKey(Context context, String key, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(getDefaultKey(key), value).commit();
	}

	public void setValueForKey(Context context, String key, float value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		prefs.edit().putFloat(getDefaultKey(key), value).commit();
	}

	/**
	 * Missing keys give null, 0, 0 and false from the getters.
	 */
	public String getStringValueForKey(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return prefs.getString(getDefaultKey(key), null);
	}
	
	public int getIntValueForKey(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return prefs.getInt(getDefaultKey(key), 0);
	}
	
	public long getLongValueForKey(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return prefs.getLong(getDefaultKey(key), 0);
	}
	
	public boolean getBooleanValueForKey(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return prefs.getBoolean(getDefaultKey(key), false);
	}

	// Preference keys are prefixed with the current user
	private String getDefaultKey(String key) {
		// Example: currentUser "42" and key "theme" give "42-theme". Before any user is set, Java
		// string concatenation turns a null user into "null-theme".
		return this.currentUser + "-" + key;
	}
	
	/**
	 * Stores the account id in the preferences and makes it the current user.
	 * 
	 * @param context
	 * @param id The id to be stored 
	 */
	public void setCurrentUser(Context context, String id){
		// The id is stored under the prefix of the user who was current before this call and again
		// under the new user's prefix, so getCurrentUser(context) reads it back at once.
		setValueForKey(context, ACCOUNT_ID, id);
		this.currentUser = id;
		setValueForKey(context, ACCOUNT_ID, id);
	}

	/**
	 * Reads the account id stored in the preferences.
	 * 
	 * If the id is not found it will return 0.
	 * 
	 * @param context
	 * @return
	 */
	public String getCurrentUser(Context context){
		// The account id is looked up under the current prefix; a missing value, or a current user
		// of "x", gives "0".
		String account = this.getStringValueForKey(context, ACCOUNT_ID);

		if(account == null){
			account = "0";
		}else if("x".equals(this.currentUser)){
			account = "0";
		}
		return account;
	}

	/**
	 * Sets the current user without storing it in the preferences.
	 *
	 * @param id The id of the current user
	 */
	public void setCurrentUser(String id){
		this.currentUser = id;
	}

	/**
	 * Returns the current user.
	 * 
	 * If no user is set it will return 0.
	 * 
	 * @return
	 */
	public String getCurrentUser(){		
		// A null user and the user "x" both count as no user and give "0".
		if(this.currentUser == null){
			return "0";
		}else if("x".equals(this.currentUser)){
			return "0";
		}
		
		return this.currentUser;
	}

	public long getLongCurrentUser(){
		long account = 0;
		try {
			// A non-numeric id fails to parse and gives 0, e.g. "abc" yields 0; the no-user "0"
			// also yields 0.
			account = Long.parseLong(this.getCurrentUser());
		} catch (NumberFormatException e) {
		}
		
		return account;
	}
	
	public long getLongCurrentUser(Context context){
		long account = 0;
		try {
			account = Long.parseLong(this.getCurrentUser(context));
		} catch (NumberFormatException e) {
		}

		return account;
	}
}
