/*
 * Reads and deletes text files in the app's private storage or assets through a held Context. A
 * static helper copies content from a content URI into a local file. The instance read methods
 * catch I/O failures, print them and return null, while copy lets failures propagate to the
 * caller.
 */
package cn.fenvetix.pregnancytracker.util;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class FileUtil {
	private Context context;
	
	public FileUtil(Context c) {
		context = c;
	}
	
	
	/**
	 * Copies the content behind uri into dstFile.
	 * 
	 * @param ctxt 
	 * @param uri 
	 * @param dstFile
	 * @throws IOException 
	 */
	public static void copy(Context ctxt, Uri uri, File dstFile) throws IOException {
		InputStream in = ctxt.getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(dstFile);
		
		byte [] buff = new byte[1024];
		int len;
		
		try {
			// Stops once read returns zero or -1; the finally block closes both streams even when
			// a read or write throws.
			while( (len = in.read(buff)) > 0) {
				out.write(buff, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
	
	/**
	 * read file
	 * 
	 * @param fileName
	 */
	public String read(String fileName) {
		return read(fileName, false); 
	}	
	
	/**
	 * read file
	 * 
	 * @param fileName
	 * @param isAssets
	 */
	public String read(String fileName, boolean isAssets) {
		StringBuffer fileContent = new StringBuffer();
		InputStream f = null;
		BufferedReader reader = null;
		InputStreamReader ir = null;
		try {
			if (isAssets) {
				f = context.getResources().getAssets().open(fileName);
			} else {
				f = context.openFileInput(fileName);
			}
			ir = new InputStreamReader(f, "utf-8");
			reader = new BufferedReader(ir);
			String line = "";
			// readLine strips line endings and none are added back, so lines a and b come back as
			// ab.
			while ((line = reader.readLine()) != null) {
				fileContent.append(line);
			}			
			return fileContent.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {			
				if (reader!=null) {
					reader.close();
				}
				
				if (ir!=null) {
					ir.close();
				}
				
				if (f!=null) {
					f.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * delete a file from the app's private storage
	 * 
	 * @param fileName
	 */
	public boolean delete(String fileName) {
		// Context.deleteFile only reaches files in the app's private files directory and returns
		// false when nothing was deleted.
		return context.deleteFile(fileName);		
	}
}
