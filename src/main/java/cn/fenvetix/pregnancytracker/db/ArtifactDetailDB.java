/*
 * Opens artifactdetail.db in the app's database folder, creates the ArtifactDetail table on first
 * open, and hands out its DAO.
 */
package cn.fenvetix.pregnancytracker.db;

import android.content.Context;

import cn.fenvetix.pregnancytracker.bean.ArtifactDetail;

import com.j256.ormlite.dao.Dao;

/**
 * The cache of artifact detail pages, in a database of its own.
 */
public class ArtifactDetailDB extends SingleTableDB<ArtifactDetail> {
	public ArtifactDetailDB(Context context) {
		super(context, "artifactdetail.db", ArtifactDetail.class);
	}

	public Dao<ArtifactDetail, Integer> getArtifactDetailDao() {
		return getLocalDao();
	}
}
