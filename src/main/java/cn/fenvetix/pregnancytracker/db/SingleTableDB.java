package cn.fenvetix.pregnancytracker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * A database of the app's own that holds the one table of its class, created with the database.
 */
abstract class SingleTableDB<T> extends OrmLiteSqliteOpenHelper {
	private final Class<T> clazz;

	SingleTableDB(Context context, String databaseName, Class<T> clazz) {
		super(context, databaseName, null, 1);
		this.clazz = clazz;
	}

	Dao<T, Integer> getTableDao() {
		try {
			return getDao(clazz);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, clazz);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
