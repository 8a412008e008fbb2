/*
 * Keeps a score and an optional ghost blob for each name in a local SQLite table. The constructor
 * opens the database through the nested OpenHelper, which creates the table on first use and drops
 * it and builds it again when the version changes. It then compiles the insert and update
 * statements once, and every write reuses them. setScore chooses between those statements by
 * asking getScore whether a row with that name already exists. getScore and getGhost read only the
 * first matching row.
 */
package com.pellanex.rainbowracer.resources;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {
	
	private static final String DATABASE_NAME = "slateracer.db";
	/**
	 * Raising this number makes onUpgrade run, which throws away every stored score and ghost.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String TABLE_NAME = "scores";
	
	private Context context;
	private SQLiteDatabase db;
	
	private SQLiteStatement insertStmt;
	/**
	 * Placeholders are bound in the order name, score, ghost.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME + "(name, score, ghost) values (?, ?, ?)";
	
	private SQLiteStatement updateStmt;
	/**
	 * The order differs from INSERT: score, ghost, then name as the key.
	 */
	private static final String UPDATE = "update " + TABLE_NAME + " SET score = ?, ghost = ? where name = ?";
	
	public DataHelper(Context context) {
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
		this.db = openHelper.getWritableDatabase();
		this.insertStmt = this.db.compileStatement(INSERT);
		this.updateStmt = this.db.compileStatement(UPDATE);
	}
	
	public long insert(String name, float score, byte[] ghost) {
		this.insertStmt.bindString(1, name);
		// The float is widened to double before it becomes text, so 0.1f is stored from
		// "0.10000000149011612". The REAL column affinity turns that numeric text back into a
		// number.
		this.insertStmt.bindString(2, Double.toString(score));
		// A missing ghost is stored as SQL NULL, not as an empty blob.
		if (ghost == null)
			this.insertStmt.bindNull(3);
		else
			this.insertStmt.bindBlob(3, ghost);
		return this.insertStmt.executeInsert();
	}
	
	public long update(String name, float score, byte[] ghost) {
		this.updateStmt.bindString(1, Double.toString(score));
		if (ghost == null)
			this.updateStmt.bindNull(2);
		else
			this.updateStmt.bindBlob(2, ghost);
		this.updateStmt.bindString(3, name);
		return this.updateStmt.executeInsert();
		
	}
	
	public void deleteAll() {
		// With no where clause every row is deleted, but the table itself remains.
		this.db.delete(TABLE_NAME, null, null);
	}
	
	public List<String> selectAll() {
		List<String> list = new ArrayList<String>();
		// Returns only the names, sorted in descending order.
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { "name" }, null, null, null, null, "name desc");
		if (cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Returns null when no row has this name, and setScore relies on that to choose an insert.
	 */
	public Double getScore(String name) {
		String sqlWhere = "name = ?";
		Double d = null;
		
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { "score" }, 
				sqlWhere, new String[] {name}, null, null, "name desc");
		if (cursor.moveToFirst()) {
			do {
				// Returns as soon as the first row is read, so any later rows with the same name
				// are ignored.
				d = new Double(cursor.getFloat(0));
				cursor.close();
				return d;
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return null;
	}
	
	public byte[] getGhost(String name) {
		String sqlWhere = "name = ?";
		byte[] ghost = null;
		
		Cursor cursor = this.db.query(TABLE_NAME, new String[] { "ghost" }, 
				sqlWhere, new String[] {name}, null, null, "name desc");
		if (cursor.moveToFirst()) {
			do {
				ghost = cursor.getBlob(0);
				cursor.close();
				return ghost;
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return null;
	}
	
	/**
	 * The first call for a name inserts a row, and later calls overwrite that row's score and
	 * ghost.
	 */
	public void setScore(String name, float score, byte[] ghost) {
		if (this.getScore(name) == null)
			this.insert(name, score, ghost);
		else
			this.update(name, score, ghost);
	}
	
	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The id is assigned automatically. Name has no unique constraint, so only setScore's
			// check keeps one row per name.
			db.execSQL("CREATE TABLE " + TABLE_NAME +
                     "(id INTEGER PRIMARY KEY, name TEXT, score REAL, ghost BLOB)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Database", "Upgrading database, this will drop tables and recreate.");
            // Dropping before recreating means the upgrade keeps no old data.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
		}

	}

}
