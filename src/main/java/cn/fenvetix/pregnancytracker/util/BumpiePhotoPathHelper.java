/*
 * Derives three JPEG file locations for one week in the activity's private files directory: a
 * temporary file, a square image and a thumbnail. It also builds content URIs that name these
 * files through PhotoFileProvider's authority. Square and thumb names depend only on the week, so
 * every helper for the same week points at the same two files, while the temp name also carries
 * the creation time in milliseconds. Bumpie.Factory reads the square and thumb paths from a
 * helper, and cleanup or destroyAll remove the files afterwards.
 */
package cn.fenvetix.pregnancytracker.util;

import android.app.Activity;
import android.net.Uri;

import cn.fenvetix.pregnancytracker.provider.PhotoFileProvider;

import java.io.File;

public class BumpiePhotoPathHelper
{
    private static enum ImgSize
    {
        TEMP ( "temp" ),
        SQ   ( "sq" ),
        THUMB( "thumb" );
        
        private String mValue;
        
        ImgSize( String suffix )
        {
            mValue = suffix;
        }
        
        public String getSuffix()
        {
            return mValue;
        }
    }
    
    /**
     * Week 12 with the square suffix gives bumpiephoto_week_12_sq.jpg; the temp format appends a
     * millisecond count as a third field.
     */
    private static final String FILENAME_FMT      =  "bumpiephoto_week_%d_%s.jpg";
    private static final String TEMP_FILENAME_FMT = "bumpiephoto_week_%d_%s_%d.jpg";

    private File tempFile;
    private File squareFile;
    private File thumbFile;
    
    private Activity mCtxt;
    
    public BumpiePhotoPathHelper( Activity ctxt, int week )
    {
        mCtxt = ctxt;
        tempFile   = new File( mCtxt.getFilesDir(), getTempFilename( week, ImgSize.TEMP ) );
        squareFile = new File( mCtxt.getFilesDir(), getFilename( week, ImgSize.SQ ) );
        thumbFile  = new File( mCtxt.getFilesDir(), getFilename( week, ImgSize.THUMB ) );
    }
    
    public BumpiePhotoPathHelper( Activity ctxt, Bumpie src )
    {
        this( ctxt, src.getWeek() );
    }
    
    /**
     * Same square and thumb paths as the week constructor, with a temp file named before.
     */
    public BumpiePhotoPathHelper( Activity ctxt, int week, File temp )
    {
        // The delegated constructor first builds a timestamped temp file, which is then replaced
        // by the given one.
        this( ctxt, week );
        tempFile = temp;
    }
    
    private String getFilename( int week, ImgSize sz )
    {
        return String.format( FILENAME_FMT, week, sz.getSuffix() );
    }
    
    private String getTempFilename( int week, ImgSize sz )
    {
        return String.format(
            TEMP_FILENAME_FMT, week, sz.getSuffix(), System.currentTimeMillis()
        );
    }
    
    public File getTempFile()
    {
        return tempFile;
    }
    
    public File getSquareFile()
    {
        return squareFile;
    }
    
    public File getThumbFile()
    {
        return thumbFile;
    }
  
    public Uri getTempUri()
    {
        // Only the file name goes into the URI path, not the files directory.
        return Uri.parse( 
            "content" + "://" +
            PhotoFileProvider.getAuthority( mCtxt ) +
            "/" +
            tempFile.getName()
        );
    }
   
    public Uri getThumbUri()
    {
        return Uri.parse( 
            "content" + "://" +
            PhotoFileProvider.getAuthority( mCtxt ) +
            "/" +
            thumbFile.getName()
        );
    }
    
    public Uri getSquareUri()
    {
        return Uri.parse( 
            "content" + "://" +
            PhotoFileProvider.getAuthority( mCtxt ) +
            "/" +
            squareFile.getName()
        );
    }
    
    /**
     * Removes the temp, square and thumbnail files.
     */
    public void destroyAll()
    {
        cleanup();
        if ( squareFile.exists() )
        {
            squareFile.delete();
        }
        if ( thumbFile.exists() )
        {
            thumbFile.delete();
        }
    }
    
    public void cleanup()
    {
        if ( tempFile.exists() )
        {
            tempFile.delete();
        }
    }
}
