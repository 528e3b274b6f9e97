/*
 * Copies a bundled asset file into the app's databases directory once and records success in a
 * SharedPreferences flag keyed by the asset name. getInstance lazily creates a shared instance,
 * and init must supply a Context before any path or copy call.
 */
package cn.fenvetix.pregnancytracker.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsDatabaseManager {
	private static AssetsDatabaseManager instance = null;
	private final String DATE_BASE_PATH = "/data/data/%s/databases";
	private Context context = null;

	public AssetsDatabaseManager() {
	}

	public void init(Context context) {
		this.context = context;
	}

	public static AssetsDatabaseManager getInstance() {
		if(instance == null) {
			synchronized(AssetsDatabaseManager.class) {
				if(instance == null) {
					instance = new AssetsDatabaseManager();
				}
			}
		}

		return instance;
	}
	
	/**
	 * Unlike getInstance, this returns null until an instance has been created.
	 */
	public static AssetsDatabaseManager getManager() {
		return instance;
	}
	
	/**
	 * get store path.
	 */
	private String getDatabaseFilepath() {
		// Builds /data/data/<package>/databases and creates the directory if it is missing.
		String ret = String.format(DATE_BASE_PATH, context.getApplicationInfo().packageName);
		File file = new File(ret);
		if(!file.exists()){
			file.mkdirs();
		}
		return ret;
	}
	
	/**
	 * file path
	 */
	public String getDatabaseFile(String dbfile) {
		return getDatabaseFilepath() + "/" + dbfile;
	}

	public boolean copyAssetsToFilesystem(String assetsSrc) {
		// A true flag skips the copy, so an asset copied once is not copied again, even if the
		// file was later removed.
		if(SharedPreferencesUtil.getInstance().getBoolean(assetsSrc)) {
			return true;
		}
		
		String des = getDatabaseFile(assetsSrc);
		InputStream istream = null;
		OutputStream ostream = null;
		
		try{
			AssetManager am = context.getAssets();
			

			istream = am.open(assetsSrc);
			ostream = new FileOutputStream(des);
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream, which ends the loop; each pass writes only
			// the bytes actually read, so a 2500-byte file is written as 1024, 1024 and 452.
			while ((length = istream.read(buffer)) > 0){
				ostream.write(buffer, 0, length);
			}
			istream.close();
			ostream.close();
			
			SharedPreferencesUtil.getInstance().putBoolean(assetsSrc, true);
			
			
		} catch(Exception e) {
			e.printStackTrace();
			
			try{
				if (null != istream) {
					istream.close();
				}
				
				if(null != ostream) {
					ostream.close();
				}
				
			}catch(Exception ee) {
				ee.printStackTrace();
			}

			return false;
		}
		
		return true;
	}
}
