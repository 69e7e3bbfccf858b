/*
 * Hands out one cached SQLiteDatabase per helper, obtained from CoreDataManagement for a folder,
 * the user directory and the entity, and keeps the file's stored schema version in step with the
 * version given to the constructor. On the first call, or after close(), getWritableDatabase
 * resolves the folder, gets the database, runs onCreate or onUpgrade as the stored version
 * requires and keeps the connection. Later calls return it as is.
 */
package br.com.brivavio.mobilesolution.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * Opens one SQLite file per database name in a folder of the user under the app's database folder
 * (or under the path given), runs the entity's creation script on every open, keeps the schema
 * version and calls onUpgrade when it grows. One connection is kept until close().
 */
public abstract class MySQLiteOpenHelper {

	private final Context context;
	private final int version;
	private final String userDirectory;
	private final DataSynchRemoteData entity;
	private final String databasePath;
	private final String databaseName;
	private SQLiteDatabase database;

	public MySQLiteOpenHelper(Context context, String name, CursorFactory factory, int version, String userDirectory, DataSynchRemoteData entity) {
		this(context, name, factory, version, userDirectory, entity, null, null);
	}

	public MySQLiteOpenHelper(Context context, String name, CursorFactory factory, int version, String userDirectory, DataSynchRemoteData entity, String databaseName) {
		this(context, name, factory, version, userDirectory, entity, null, databaseName);
	}

	public MySQLiteOpenHelper(Context context, String name, CursorFactory factory, int version, String userDirectory, DataSynchRemoteData entity, String databasePath, String databaseName) {
		this.context = context;
		this.version = version;
		this.userDirectory = userDirectory;
		this.entity = entity;
		this.databasePath = databasePath;
		this.databaseName = databaseName;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database == null || !database.isOpen()) {
			// Without an explicit path, the folder is the parent of where Android would put a
			// database named after the entity's table, so here the table name only picks the
			// folder.
			String path = databasePath != null ? databasePath : context.getDatabasePath(entity.getTableName()).getParent();
			CoreDataManagement management = CoreDataManagement.getInstance(path);
			SQLiteDatabase db = databaseName != null
					? management.getBuildDatabase(userDirectory, entity, databaseName)
					: management.getBuildDatabase(userDirectory, entity);
			// A stored 0 means a fresh file, so onCreate runs; a stored 2 with version 3 calls
			// onUpgrade(db, 2, 3). Either way the new version is written, so the callback does not
			// run again on the next open.
			int current = db.getVersion();
			if (current != version) {
				if (current == 0) {
					onCreate(db);
				} else if (current < version) {
					onUpgrade(db, current, version);
				}
				db.setVersion(version);
			}
			database = db;
		}
		return database;
	}

	public SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	public synchronized void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}
}
