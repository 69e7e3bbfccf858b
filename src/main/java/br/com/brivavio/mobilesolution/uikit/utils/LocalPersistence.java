/*
 * Stores and loads one Java-serialized object per named file in the app's private storage. Writing
 * creates or replaces the file, serializes the object and syncs the descriptor before closing;
 * reading deserializes from the file with the same name. Failures are printed or logged instead of
 * thrown, so a failed read returns null, just as a missing file does.
 */
package br.com.brivavio.mobilesolution.uikit.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalPersistence {

	private static String TAG = LocalPersistence.class.getSimpleName();

	/**
	 * The object must be Serializable; otherwise writeObject throws NotSerializableException, an
	 * IOException, which is only printed.
	 */
	public static void witeObjectToFile(Context context, Object object, String name) {

		ObjectOutputStream objectOut = null;
		try {
			// MODE_PRIVATE replaces any earlier content under this name rather than appending.
			FileOutputStream fileOut = context.openFileOutput(name, Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			fileOut.getFD().sync();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}

	public static Object readObjectFromFile(Context context, String name) {

		Object object = null;

		// A null name or context skips all I/O and returns null.
		if((name != null) && (context != null)) {
			ObjectInputStream objectIn = null;
			FileInputStream fileIn = null;

			try {

				fileIn = context.getApplicationContext().openFileInput(name);
				objectIn = new ObjectInputStream(fileIn);
				object = objectIn.readObject();

			} catch (FileNotFoundException e) {
				// no stored file yet: return null
			} catch (IOException e) {
				e.printStackTrace();
			}catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (objectIn != null) {
					try {
						objectIn.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage());
					}
				} else if (fileIn != null) {
					try {
						fileIn.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage());
					}
				}
			}
		}

		return object;
	}
}
