/*
 * Serves openFile only, and the other provider methods do nothing: query and insert return null,
 * while delete and update report zero rows.
 */
package cn.fenvetix.pregnancytracker.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the files of the app's files dir at content://&lt;authority&gt;/&lt;name&gt;, for reading and
 * writing, so that a camera app can write a photo there.
 */
public class PhotoFileProvider extends ContentProvider {

	/**
	 * URIs for this provider are built with this authority.
	 */
	public static String getAuthority(Context context) {
		return context.getPackageName() + ".photofileprovider";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), uri.getLastPathSegment());
		// The mode string, such as "r" or "rw", is turned into open flags, and an unknown mode
		// throws IllegalArgumentException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// Every uri reports JPEG, whatever the file actually holds.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
