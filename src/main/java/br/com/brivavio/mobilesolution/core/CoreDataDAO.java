/*
 * Gives generic SQLite access for one entity type. The DataSynchRemoteData passed in supplies the
 * table name, id column and creation script, and acts as the template whose inflateEntity turns
 * each cursor row into a T. Simple methods insert, update, delete and query by id or by a where
 * clause, and the finders return null rather than an empty list when no row matches.
 * asynchInsertedUpdated merges a remote list into the table by walking local and remote records in
 * id order, then reports a version to the DataSynchDelegate. Every write calls getWritableDatabase
 * separately, and no transaction groups them.
 */
package br.com.brivavio.mobilesolution.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * T is never checked: results are cast from whatever entity.inflateEntity returns, so T must match
 * that class.
 */
public class CoreDataDAO<T> extends MySQLiteOpenHelper {
    private static String TAG = "CoreDataDAO";
    private SQLiteDatabase connection;
    /**
     * Template for table metadata and row inflation. The entities passed to insert, update(entity)
     * and delete(entity) pick their own table, but every other method uses this one.
     */
    private DataSynchRemoteData entity;
    private DataSynchDelegate dataSynchDelegate;
    /**
     * When set, asynchInsertedUpdated ends by removing local rows whose id was not in the remote
     * list.
     */
    private boolean deleteLocalAfterSincronize;

    private String columnSynchLastModifiedActionCode;

    /**
     * Passes database version 1; the other constructors let the caller choose the version,
     * database name and path.
     */
    public CoreDataDAO(Context context,DataSynchDelegate dataSynchDelegate,DataSynchRemoteData entity, String userDirectory) {
        super(context, "", null, 1, userDirectory, entity);
        this.entity = entity;
    	this.dataSynchDelegate = dataSynchDelegate;
    }

    public CoreDataDAO(Context context,DataSynchDelegate dataSynchDelegate,DataSynchRemoteData entity,String userDirectory,String databaseName,int databaseVersion) {
        super(context, "", null, databaseVersion, userDirectory, entity, databaseName);
        this.entity = entity;
    	this.dataSynchDelegate = dataSynchDelegate;
    }
    
    public CoreDataDAO(Context context,DataSynchDelegate dataSynchDelegate,DataSynchRemoteData entity,String userDirectory,String databasePath,String databaseName,int databaseVersion) {
        super(context, "", null, databaseVersion, userDirectory, entity, databasePath, databaseName);
        this.entity = entity;
    	this.dataSynchDelegate = dataSynchDelegate;
    }
    
    
    /**
     * Creates nothing; within this class, only onUpgrade runs the entity's creation script.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Este método deleta e recria a tabela da entidade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every row of this entity's table is lost on a version change; tables of other entities
        // are left alone.
        db.execSQL("DROP TABLE IF EXISTS " + entity.getTableName() + ";");
        db.execSQL(entity.getCreationScript());
        Log.w(TAG, "Recriando o banco " + entity.getTableName() +
                " devido ao incremento da versão do banco " + oldVersion + "-" + newVersion);
    }

    /**
     * Inserts each entity into its own table without checking for an existing row with the same
     * id, so repeated calls can add duplicate contentId rows.
     */
    public void syncRemoteData(List<DataSynchRemoteData> entities) {
        for (DataSynchRemoteData entity : entities) {
            getWritableDatabase().insert(entity.getTableName(), null, entity.getContentValues());
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert failed.
     */
    public long insert(DataSynchRemoteData entity) {
        return getWritableDatabase().insert(entity.getTableName(), null, entity.getContentValues());
    }

    /**
     * The id goes in as text; for example, a ContentVO with contentId 42 updates the rows where
     * contentId=42.
     */
    public void update(DataSynchRemoteData entity) {
        getWritableDatabase().update(entity.getTableName(), entity.getContentValues(), entity.getIdColumn() + "=?", new String[]{ entity.getIdValue() + ""});
    }

    /**
     * Uses the template entity's table and id column, so values must hold that table's columns.
     */
    public void update(ContentValues values,long id) {
        getWritableDatabase().update(entity.getTableName(), values, entity.getIdColumn() + "=?", new String[]{ id + ""});
    }

    public void delete(DataSynchRemoteData entity) {
        getWritableDatabase().delete(entity.getTableName(), entity.getIdColumn() + "=?", new String[]{ entity.getIdValue() + ""});
    }

    /**
     * Deletes every row whose id is NOT in the list, keeping only the listed ids. For ids [4,7]
     * this runs DELETE FROM Content WHERE contentId NOT IN ( 4,7 ). A null or empty list deletes
     * nothing.
     */
    public void delete(List<Long> objectIds) {
        if (objectIds != null && objectIds.size() > 0){
            String inIds = "";
            for (Long id : objectIds ) {
                inIds += id + ",";
            }

            // Drops the trailing comma left by the loop, so "4,7," becomes "4,7".
            inIds = inIds.substring(0, inIds.lastIndexOf(","));
            String query = " DELETE FROM " + entity.getTableName() +
                    " WHERE " + entity.getIdColumn() +
                    " NOT IN ( " + inIds + " ) ";
            getWritableDatabase().execSQL(query);
        }
    }

    /**
     * Deletes each object's row by its own table and id; a null or empty list does nothing.
     */
    public void deleteAll(List<DataSynchRemoteData> objects){
        if(objects != null && objects.size() > 0){
            for(DataSynchRemoteData object : objects){
                getWritableDatabase().delete(object.getTableName(), object.getIdColumn() + "=?", new String[]{ object.getIdValue() + ""});
            }
        }
    }


    /**
     * esse método é usado para buscar entidades por chave primária
     */
    public List<T> findByPrimaryKey(long pk) {
        // Matches the entity's id column, not the local autoincrement key, so more than one row
        // may come back.
        Cursor cursor = getReadableDatabase().query(entity.getTableName(), null, entity.getIdColumn() + "=?", new String[]{ pk + ""}, null, null, null);
        List<T> resut = null;
        while(cursor.moveToNext()) {
            if (resut == null) {
                resut = new ArrayList<T>();
            }
            resut.add((T) entity.inflateEntity(cursor));
        }
        cursor.close();
        return resut;
    }

    /**
     * Este metodo é usado para buscar todos as entidades
     */
    public List<T> findAll() {
        // Reads every row of the table, with no ordering; returns null for an empty table.
        Cursor cursor = getReadableDatabase().query(entity.getTableName(), null, null, null, null, null, null);
        List<T> resut = null;
        while(cursor.moveToNext()) {
            if (resut == null) {
                resut = new ArrayList<T>();
            }
            resut.add((T) entity.inflateEntity(cursor));
        }
        if(cursor != null){
            cursor.close();
        }
        return resut;
    }

    /**
     * Este metodo é usado para buscar as entidades a partir de uma clausula where
     */

    public List<T> findFromWhereClause(String whereClause,String[] whereArgs,String orderBy) {
        // whereClause carries no WHERE keyword because query adds it, and whereArgs bind its ?
        // placeholders.
        Cursor cursor = getReadableDatabase().query(entity.getTableName(), null,
                whereClause , whereArgs, null, null, orderBy);
        List<T> resut = null;

        // Both branches add the same rows. A single row is read after moveToFirst, and any other
        // count goes through the loop, where zero rows leaves the result null.
        if(cursor.getCount()!=1){
            while(cursor.moveToNext()) {
                if (resut == null) {
                    resut = new ArrayList<T>();
                }
                resut.add((T) entity.inflateEntity(cursor));
            }
        }else{
            cursor.moveToFirst();
            if(resut == null){
                resut = new ArrayList<T>();
            }
            resut.add((T) entity.inflateEntity(cursor));
        }

        if(cursor != null){
            cursor.close();
        }
        return resut;
    }


    @Override
    public synchronized void close() {
        if (this.connection != null) {
            this.connection.close();
        }
        super.close();
    }


    public boolean isDeleteLocalAfterSincronize() {
        return deleteLocalAfterSincronize;
    }

    public void setDeleteLocalAfterSincronize(boolean deleteLocalAfterSincronize) {
        this.deleteLocalAfterSincronize = deleteLocalAfterSincronize;
    }

    //region SyncData
    public String getColumnSynchLastModifiedActionCode() {
        return columnSynchLastModifiedActionCode;

    }

    public void setColumnSynchLastModifiedActionCode(String columnSynchLastModifiedActionCode) {
        this.columnSynchLastModifiedActionCode = columnSynchLastModifiedActionCode;
    }

    /**
     * Builds a raw SELECT. whereClause is appended verbatim after the table name, so it must
     * include its own WHERE. inClause is used only when whereClause is null and follows the id
     * column: for example, "IN (1,2)" gives SELECT * FROM Content WHERE contentId IN (1,2).
     */
    public List<T> fetchManagedObjectsForEntityWithPredicate(String whereClause, String[] whereArgs, String inClause, String orderBy) {
        String query = "SELECT * FROM " + entity.getTableName() + " ";
        // When whereClause and inClause are both null, nothing is appended, orderBy included.
        if (whereClause != null){
            if (orderBy != null){
                query += whereClause + " ORDER BY " + orderBy;
            }
            else {
                query += whereClause;
            }
        }else if (inClause != null){
            query += "WHERE " + entity.getIdColumn() + " " + inClause;
            if (orderBy != null){
                query += "  ORDER BY " + orderBy ;
            }
        }

        Cursor cursor = getReadableDatabase().rawQuery(query, whereArgs);
        // Stays null when the query returns no rows.
        List<T> resut = null;
        while(cursor.moveToNext()) {
            if (resut == null) {
                resut = new ArrayList<T>();
            }
            resut.add((T) entity.inflateEntity(cursor));
        }
        if(cursor != null){
            cursor.close();
        }
        return resut;

    }

    /**
     * theRemoteData must be non-null and sorted by ascending id, and the local query must return
     * rows in the same order, which the caller requests through orderBy. This is needed because
     * the merge only compares the current head of each list. hasSynchVersion treats the remote
     * list as versioned changes with action codes; without it, the list is the full remote set.
     * The delegate is called once after the merge.
     */
    public void asynchInsertedUpdated(List<DataSynchRemoteData> theRemoteData, String thePredicate , boolean hasSynchVersion, String orderBy) {

        // Turns ids 1, 2 and 3 into "IN (1,2,3)"; an empty remote list leaves it empty.
        String inIds = "";
        ArrayList<Long> remoteObjectsId =  new ArrayList<Long>();
        for (DataSynchRemoteData objectRemote : theRemoteData) {
            remoteObjectsId.add(objectRemote.getIdValue());
            inIds += objectRemote.getIdValue()+",";
        }
        if(!"".equals(inIds)){
            inIds = "IN (" + inIds.substring(0, inIds.lastIndexOf(","));
            inIds += ")";
        }


        // With versions, only local rows whose id is in the remote list are loaded, unless
        // thePredicate is given, which takes precedence; rows the server did not mention are then
        // untouched. Without versions, every row matching thePredicate is loaded so that missing
        // ones can be deleted.
        ArrayList<DataSynchRemoteData> localData =  new ArrayList<DataSynchRemoteData>();
        if(hasSynchVersion){
            // An empty change list leaves localData empty, so the loop does nothing.
            if (theRemoteData == null || theRemoteData.size() == 0){
                //nao fazer local = null
            }else{
                localData = (ArrayList<DataSynchRemoteData>)fetchManagedObjectsForEntityWithPredicate(thePredicate, null, inIds, orderBy) ;
            }

        }else{
            localData = (ArrayList<DataSynchRemoteData>)fetchManagedObjectsForEntityWithPredicate(thePredicate, null, null, orderBy) ;
        }


        int localIndex = 0;
        int remoteIndex = 0;

        // -1 marks a null or empty local list; fetchManagedObjectsForEntityWithPredicate returns
        // null when no row matches.
        int localLastindex;
        if (localData == null) {
            localLastindex = -1;
        }else{
            localLastindex = localData.size() -1;
        }
        int remoteLastIndex = theRemoteData.size() -1;

        boolean saveContextLocalIsNecessary = false;
        long highVersion = 0;
        long localVersion = 0;
        long remoteVersion = 0;
        String error = null;
        try{
            // Walks the local and remote lists side by side by id, applying inserts, updates and deletes
            while (localIndex <= localLastindex && localLastindex != -1 || remoteIndex <= remoteLastIndex &&  remoteLastIndex != -1 ) {

                DataSynchRemoteData objectLocal = null;
                // An id of 0 means this side is exhausted; the branch below depends on real ids
                // being nonzero.
                long localId = 0;
                if (localIndex <= localLastindex){
                    objectLocal = localData.get(localIndex);
                    localId = objectLocal.getIdValue();
                    if (hasSynchVersion){
                        localVersion = objectLocal.getVersionValue();
                    }
                }


                DataSynchRemoteData objectRemote = null;
                long remoteId = 0;

                if (remoteIndex <= remoteLastIndex){
                    objectRemote = theRemoteData.get(remoteIndex);
                    remoteId = objectRemote.getIdValue();
                    if (hasSynchVersion){
                        remoteVersion = objectRemote.getVersionValue();
                    }
                }

                // When both sides have the same id and versions are in use, only a version change
                // updates the row, or deletes it for a DELETE action code. Without versions, the
                // remote record always overwrites the local one. Both lists then advance.
                if (localId == remoteId){
                    if (hasSynchVersion){
                        if (localVersion != remoteVersion){
                            String remoteLastModifiedActionCode = objectRemote.lastModifiedActionCodeValue();

                            if (remoteLastModifiedActionCode.equalsIgnoreCase("DELETE")){
                                delete(objectLocal);
                            }else{
                                update(objectRemote);
                            }
                            saveContextLocalIsNecessary = true;
                        }
                    }else{

                        update(objectRemote);
                        saveContextLocalIsNecessary = true;

                    }

                    localIndex += 1;
                    remoteIndex += 1;
                }else{
                    // A local id below the remote one, or left after the remote list ends, is a row
                    // the server did not send: a whole list (no versions) drops it, a list of
                    // changes (versions) keeps it. A remote id below the local one is new. Local
                    // [1,3] with remote [1,2]: 1 updates, 2 is inserted, then 3 is dropped.
                    if (localId != 0 && (remoteId == 0 || localId < remoteId)){
                        if (!hasSynchVersion){
                            delete(objectLocal);
                            saveContextLocalIsNecessary = true;
                        }
                        localIndex += 1;
                    }else{
                        // For a record that exists only remotely, a versioned DELETE is skipped
                        // because there is no local row to remove; anything else is inserted.
                        if (hasSynchVersion){
                            String remoteLastModifiedActionCode = objectRemote.lastModifiedActionCodeValue();
                            if (!remoteLastModifiedActionCode.equalsIgnoreCase("DELETE")){
                                insert(objectRemote);
                            }
                        }else{
                            insert(objectRemote);
                        }

                        saveContextLocalIsNecessary = true;

                        remoteIndex += 1;
                    }
                }

                // Keeps the largest remote version seen; remoteVersion still holds the last remote
                // value on steps that only advance the local side.
                if (hasSynchVersion && highVersion <= remoteVersion ){
                    highVersion = remoteVersion;
                }

            }

            // A non-empty remote list removes every local row outside it through the NOT IN
            // delete. An empty list reaches deleteAll with no objects and deletes nothing.
            if (deleteLocalAfterSincronize){
                if (theRemoteData.size() > 0){
                    List<Long> objectIds = null;
                    for (DataSynchRemoteData dataSynchRemoteData : theRemoteData) {
                        if (objectIds == null){
                            objectIds = new ArrayList<Long>();
                        }
                        objectIds.add(dataSynchRemoteData.getIdValue());
                    }
                    delete(objectIds);
                }else{
                    deleteAll(theRemoteData);
                }
            }

        }catch (Exception e){
            // Any exception stops the merge, and rows already written stay because no transaction
            // is open.
            error = "Error " + e.getMessage();
        }

        // After an error with changes applied, the reported version is localVersion, taken from
        // the last local record read, which is 0 without versions. Every other path reports the
        // highest remote version, which is 0 for an empty list.
        if (saveContextLocalIsNecessary){
            if (error != null){
                Log.e(TAG, "Erro no processo de sincronismo entity name");
                dataSynchDelegate.synchDidFinishWithVersion(localVersion);
            }else{
                dataSynchDelegate.synchDidFinishWithVersion(highVersion);
            }
        }else{
            dataSynchDelegate.synchDidFinishWithVersion(highVersion);
        }

    }

    //endregion


}
