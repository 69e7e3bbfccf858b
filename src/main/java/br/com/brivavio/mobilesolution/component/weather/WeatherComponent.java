/*
 * Holds only the weather component's identifying constants: build and database version numbers,
 * log tag and definition code.
 */
package br.com.brivavio.mobilesolution.component.weather;

public class WeatherComponent {
	
	public static final int WEATHER_BUILD_VERSION = 1;
	public static final int WEATHER_DATABASE_VERSION = 1;
	public static final String TAG = "WeatherComponent";
	public static final String DEFINITION_CODE = "WEATHER";

}
