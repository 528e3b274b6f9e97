/*
 * Base class for the app's own cache databases. It passes the plain file name through, so
 * SQLiteOpenHelper keeps the file in the app's database folder, and it makes onCreate create the
 * entity's table.
 */
package cn.fenvetix.pregnancytracker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * A database of the app's own that holds the one table of its class, created with the database.
 */
abstract class SingleTableDB<T> extends BaseSqliterHelper<T> {

	SingleTableDB(Context context, String databaseName, Class<T> clazz) {
		super(context, clazz, databaseName);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Runs only when the database file is new, so an existing table is never recreated or
			// altered.
			TableUtils.createTable(connectionSource, clazz);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
