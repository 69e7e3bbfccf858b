/*
 * Wraps a caught exception together with an Android Context so that the text shown to the user can
 * be translated. Both message methods run the same check on the wrapped exception's toString. When
 * that string names one of the listed java.net or java.io exception classes, they return the
 * localized network_error resource; otherwise they return the string unchanged. The Context is
 * kept only for that resource lookup, which happens each time a message is asked for.
 */
package br.com.brivavio.mobilesolution.core;

import android.content.Context;

/**
 * Class represent the network exception that will show to the user
 */
public class NetwordFailException extends Exception {

	private static final long serialVersionUID = -2828929331555992860L;

	private Context mContext;

	private Exception mOriginalException;

	public NetwordFailException(Context context, Exception originalException) {
		
		mContext = context;
		mOriginalException = originalException;
	}

	@Override
	public String getMessage() {
		String message = null;

		// With no wrapped exception, the fixed text GenericExceptionMessage is tested instead; it
		// names none of the listed classes, so it is returned as it stands.
		String serverMessage = mOriginalException != null ? mOriginalException.toString() : "GenericExceptionMessage";

		//Here we translate the exception
		if (serverMessage != null) {
			// Matching is by substring on toString, which begins with the class name, so
			// "java.net.ConnectException: refused" becomes network_error, while another
			// IOException subclass is replaced only if its text contains one of these names.
			if (serverMessage.contains("java.net.UnknownHostException") || serverMessage.contains("java.net.ConnectException") || serverMessage.contains("java.net.SocketTimeoutException") || serverMessage.contains("java.io.FileNotFoundException") || serverMessage.contains("java.io.EOFException") || serverMessage.contains("java.io.IOException")) {
				message = mContext.getResources().getString(R.string.network_error);
			} else {
				// we keep the server message
				message = serverMessage;
			}
		}
		return message;
	}

	@Override
	public String getLocalizedMessage() {
		String message = null;

		String serverMessage = mOriginalException != null ? mOriginalException.toString() : "GenericExceptionMessage";

		//Here we translate the exception
		if (serverMessage != null) {
			if (serverMessage.contains("java.net.UnknownHostException") || serverMessage.contains("java.net.ConnectException") || serverMessage.contains("java.net.SocketTimeoutException") || serverMessage.contains("java.io.FileNotFoundException") || serverMessage.contains("java.io.EOFException") || serverMessage.contains("java.io.IOException")) {
				message = mContext.getResources().getString(R.string.network_error);
			} else {
				// we keep the server message
				message = serverMessage;
			}
		}
		return message;
	}
}
