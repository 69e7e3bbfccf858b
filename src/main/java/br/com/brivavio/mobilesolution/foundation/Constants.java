/*
 * Gathers app-wide settings in one place: the application's name, storage paths, service
 * identifiers, a service endpoint, page addresses and identifier strings qualified with activity
 * class names. Every field from the top group through the bucket name is public static and not
 * final, so any code can reassign it while the app runs. Everything from the event-week group down
 * is final.
 */
package br.com.brivavio.mobilesolution.foundation;

public class Constants {

	// ********************************************************************************
	// APPLICATION CONSTANTS
	// ********************************************************************************
	public static String APPLICATION_NAME = "EventWeek";
	public static String APPLICATION_PATH = "data/data/br.com.brivavio.mobilesolution.eventweek";
	/**
	 * Repeats the APPLICATION_PATH text plus "/databases" as a separate literal, so changing one
	 * path does not change the other.
	 */
	public static String APPLICATION_DATABASE_PATH 		= "data/data/br.com.brivavio.mobilesolution.eventweek/databases";
	public static String AMAZON_ACCESS_KEY = null;
	public static String AMAZON_SECRET_KEY = null;

    //Google Cloud Messaging
	public static String GCM_APPLICATION_ID = "";

    //FacebookConnect
	public static String FACEBOOK_APPLICATION_ID = "YOUR_FACEBOOK_APP_ID";

    //GoogleAnalytics
	public static String ANALYTICS_ID = "";

	//Defines whether the menu button style will be dark or light
	public static boolean STYLE_LIGHT = false;

	// ********************************************************************************
	// SERVICES URL'S CONSTANTS
	// ********************************************************************************
	public static String ENDPOINT_AMF = "https://services.example/messagebroker/amf";
	/**
	 * This package-style code differs from the package in APPLICATION_PATH ("mobile.eventweek"
	 * against "mobilesolution.eventweek"), so the two values cannot be swapped.
	 */
	public static String APPLICATION_CODE = "br.com.brivavio.mobile.eventweek";
    public static  String AMAZON_BUCKET_NAME = "mobapp-100";
	
	// ********************************************************************************
	// EVENT-WEEK CONSTANTS
	// ********************************************************************************
	public static final String EVENT_WEEK_ACTIVITY_SHOW_STORE = "br.com.brivavio.mobilesolution.eventweek.EventWeekActivity.ShowStore";
    public static final String EVENT_WEEK_ABOUT_URL = "http://templates.example/mobapp-100/infoApp/eventweekinfo_android.html";
	
	// ********************************************************************************
	// CONTENT-STORE CONSTANTS
	// ********************************************************************************
	public static final String CONTENT_ACTIVITY_UPDATE_UI = "br.com.brivavio.mobilesolution.contentstore.ContentActivity.UpdateUI";
	/**
	 * Each identifier here is a fully qualified class name plus a suffix, and each must stay
	 * distinct from the others.
	 */
	public static final String CONTENT_ACTIVITY_LOGOUT_UPDATE_UI = "br.com.brivavio.mobilesolution.contentstore.ContentActivity.LogoutUpdateUI";
	
	public static final String CONTENT_STORE_ACTIVITY_REMOVE_FROM_STACK = "br.com.brivavio.mobilesolution.contentstore.ContentStoreInformationActivity.RemoveFromStack";
	
	public static final String INFO_TEMPLATE_HTML = "https://templates.example/mobapp-100/infostore/info.html";
	
}
