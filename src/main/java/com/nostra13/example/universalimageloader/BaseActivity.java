/*
 * Gives example activities a protected imageLoader field, set from ImageLoader.getInstance() when
 * each activity is constructed.
 */
package com.nostra13.example.universalimageloader;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

}
