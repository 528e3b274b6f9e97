/*
 * Opens httpresult.db, creates the HttpResultCache table on first open, and hands out its DAO for
 * reading and writing cached replies.
 */
package cn.fenvetix.pregnancytracker.db;

import android.content.Context;

import cn.fenvetix.pregnancytracker.bean.HttpResultCache;

import com.j256.ormlite.dao.Dao;

/**
 * The cache of HTTP replies, in a database of its own.
 */
public class HttpResultDB extends SingleTableDB<HttpResultCache> {
	public HttpResultDB(Context context) {
		super(context, "httpresult.db", HttpResultCache.class);
	}

	public Dao<HttpResultCache, Integer> getHttpResultCacheDao() {
		return getLocalDao();
	}
}
