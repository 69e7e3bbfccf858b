package br.com.brivavio.mobilesolution.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Base dos ouvintes de requisicoes da API antiga do Facebook: as subclasses tratam apenas a
 * resposta (onComplete); as falhas so vao para o log.
 */
public abstract class BaseRequestListener implements RequestListener {

	private static final String TAG = "Facebook";

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		Log.e(TAG, e.getMessage(), e);
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e(TAG, e.getMessage(), e);
	}

	@Override
	public void onIOException(IOException e, Object state) {
		Log.e(TAG, e.getMessage(), e);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e(TAG, e.getMessage(), e);
	}
}
