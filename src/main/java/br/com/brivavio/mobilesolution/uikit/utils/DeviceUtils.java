/*
 * Answers screen-size questions by inflating one layout resource and checking which view ids the
 * inflated tree contains; Android picks the layout variant by resource qualifiers, so the ids
 * found reveal which variant the current configuration chose. Each size check inflates afresh and
 * keeps no state. The last two methods read this app's own package info and return its version
 * code or version name, falling back to -1 or null when the lookup fails.
 */
package br.com.brivavio.mobilesolution.uikit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;

import br.com.brivavio.mobilesolution.uikit.R;

public class DeviceUtils {
	/**
	 * Unlike the other checks, this returns true when the id is absent, so it reports the variants
	 * that lack this view.
	 */
	public static boolean isTablet(Context context) {
		// A null root gives the view no parent layout params; it is only searched and then
		// discarded, and every call pays a full inflation.
		View layout = LayoutInflater.from(context).inflate(R.layout.layout_size, null);
		View secondPane = layout.findViewById(R.id.layoutSizeTextview);
		return secondPane == null;
	}

	public static boolean isTablet720dp(Context context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.layout_size, null);
		View secondPane = layout.findViewById(R.id.layoutSizeTextview720);
		return secondPane != null;
	}

	public static boolean isTablet600dp(Context context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.layout_size, null);
		View secondPane = layout.findViewById(R.id.layoutSizeTextview600);
		return secondPane != null;
	}
	
	public static boolean isLayoutLarge(Context context) {
		View layout = LayoutInflater.from(context).inflate(R.layout.layout_size, null);
		View secondPane = layout.findViewById(R.id.layoutSizeTextviewLargeLand);
		return secondPane != null;
	}

	public static boolean isLayout480dpLand(Context context){
		View layout = LayoutInflater.from(context).inflate(R.layout.layout_size, null);
		View secondPane = layout.findViewById(R.id.layoutSizeTextview480);
		return secondPane != null;		
	}	

	public static boolean isLayout360dpLand(Context context){
		View layout = LayoutInflater.from(context).inflate(R.layout.layout_size, null);
		View secondPane = layout.findViewById(R.id.layoutSizeTextview360Land);
		return secondPane != null;
	}
	
	/**
	 * Returns -1 when the package lookup throws NameNotFoundException; the stack trace is printed
	 * rather than rethrown.
	 */
	public static int getApplicationCode(Context context) {
		PackageInfo pInfo = null;
		int versionCode = -1;

		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * Despite the name, this returns the package's version name, or null if the lookup fails.
	 */
	public static String getApplicationName(Context context) {
		PackageInfo pInfo = null;
		String versionName = null;

		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
}
