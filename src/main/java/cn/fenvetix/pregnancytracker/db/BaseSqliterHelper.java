/*
 * Wraps ORMLite's open helper for one entity class. The public constructor resolves the path of
 * the copied file, the protected one accepts any name or path, and getLocalDao hands out the DAO
 * for that class.
 */
package cn.fenvetix.pregnancytracker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.fenvetix.pregnancytracker.util.AssetsDatabaseManager;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Opens a database that AssetsDatabaseManager copied from the assets, where it copied it, and
 * gives the ORMLite DAO of one of its tables. The tables come with the copy and are never rebuilt.
 */
public class BaseSqliterHelper<T> extends OrmLiteSqliteOpenHelper {
	protected final Class<T> clazz;

	public BaseSqliterHelper(Context context, String dbName, Class<T> clazz) {
		this(context, clazz, AssetsDatabaseManager.getInstance().getDatabaseFile(dbName));
	}

	/** Opens the database at the given name or path. */
	protected BaseSqliterHelper(Context context, Class<T> clazz, String databaseName) {
		// Uses no cursor factory and version 1, so onUpgrade is called only when the file records
		// a different version.
		super(context, databaseName, null, 1);
		this.clazz = clazz;
	}

	public Dao<T, Integer> getLocalDao() {
		try {
			return getDao(clazz);
		} catch (SQLException e) {
			// The SQLException is turned into an unchecked exception, so callers need no try
			// block, and a bad mapping surfaces as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
