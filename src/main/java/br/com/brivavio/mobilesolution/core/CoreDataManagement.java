package br.com.brivavio.mobilesolution.core;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class CoreDataManagement{

	private static CoreDataManagement instance = null;
	
	private static String DATABASE_PATH = null;

	private CoreDataManagement() {}

	/**
	 * @param dbPath : Diretório base dos bancos de dados
	 * @return instância única de CoreDataManagement
	 */
	public static CoreDataManagement getInstance(String dbPath){
		if(instance == null){
			instance = new CoreDataManagement();
		}
		// The path is static and replaced on every call, so the last caller's base directory
		// applies to every holder of the single instance.
		DATABASE_PATH = dbPath;
		return instance;
	}
	
	/**
	 * Obtem um banco de dados abre ou cria se n‹o existir
	 * @param database : Banco de dados que ser‡ aberto ou criado.
	 * @return SQLiteDatabase com o banco de dados aberto
	 */
	private SQLiteDatabase openOrCreateDatabase(String database) {
		SQLiteDatabase connection = SQLiteDatabase.openOrCreateDatabase(database, null);
		return connection;
	} 
	
	/**
	 * Obt‹m um banco de dados.
	 * @param database : Banco de dados que ser‡ aberto
	 * @param mode : Modo de abertura
	 * @return SQLiteDatabase com o banco de dados aberto
	 */

	private SQLiteDatabase openDatabase(String database, int mode) {
		SQLiteDatabase connection = SQLiteDatabase.openDatabase(database, null, mode);
		return connection;
	} 
	
	/**
	 * The database file is named after the table: DATABASE_PATH/userDirectory/tableName.
	 */
	public SQLiteDatabase getBuildDatabase(String userDirectory, DataSynchRemoteData clazz) {

		SQLiteDatabase conn = null;
		File tempDirectory = null;

		try {
			tempDirectory = new File(DATABASE_PATH + File.separator + userDirectory);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		if (tempDirectory.exists()) { // caso o diretório exista abre o banco de
										// dados
			conn = this.openOrCreateDatabase(DATABASE_PATH + File.separator + userDirectory + File.separator
					+ clazz.getTableName());
			// The creation script runs on every open, even for an existing database, so it must
			// tolerate a table that already exists.
			conn.execSQL(clazz.getCreationScript());
		} else {
			// The directories are made before opening, because opening a file in a missing
			// directory fails.
			tempDirectory.mkdirs(); // Criando os diretórios
			conn = this.openOrCreateDatabase(DATABASE_PATH + File.separator + userDirectory + File.separator
					+ clazz.getTableName());
			conn.execSQL(clazz.getCreationScript()); // Criando tabelas
		}
		return conn;
	}
	
	public SQLiteDatabase getBuildDatabase(String userDirectory, DataSynchRemoteData clazz, String databaseName) {
		SQLiteDatabase conn = null;
		File tempDirectory = null;
		try {
			tempDirectory = new File(DATABASE_PATH + File.separator + userDirectory);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		if (tempDirectory.exists()) { // caso o diretório exista abre o banco de
										// dados
			conn = openOrCreateDatabase(DATABASE_PATH + File.separator + userDirectory + File.separator + databaseName);
			conn.execSQL(clazz.getCreationScript());
		} else {
			tempDirectory.mkdirs(); // Criando os diretórios
			conn = openOrCreateDatabase(DATABASE_PATH + File.separator + userDirectory + File.separator + databaseName);
			conn.execSQL(clazz.getCreationScript()); // Criando tabelas
		}
		return conn;
	}
	
	public SQLiteDatabase getBuildDatabase(String userDirectory, DataSynchRemoteData clazz, int mode, String databaseName) {

		SQLiteDatabase conn = null;
		File tempDirectory = null;

		try {
			tempDirectory = new File(DATABASE_PATH + File.separator + userDirectory);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		if (tempDirectory.exists()) { // caso o diretório exista abre o banco de dados
			// CREATE_IF_NECESSARY is added here as well, so a missing file in an existing
			// directory is created.
			conn = this.openDatabase(DATABASE_PATH + File.separator + userDirectory + File.separator + databaseName, SQLiteDatabase.CREATE_IF_NECESSARY | mode);
			conn.execSQL(clazz.getCreationScript());
		} else {
			tempDirectory.mkdirs(); // Criando os diretórios
			// CREATE_IF_NECESSARY is added on this branch too, where the directory was just
			// created.
			conn = this.openDatabase(DATABASE_PATH + File.separator + userDirectory + File.separator + databaseName, SQLiteDatabase.CREATE_IF_NECESSARY | mode);
			conn.execSQL(clazz.getCreationScript()); // Criando tabelas
		}

		return conn;
	}
}
