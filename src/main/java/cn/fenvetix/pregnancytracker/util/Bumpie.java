/*
 * Represents one weekly bump photo entry: a week number, a timestamp, a note and the absolute
 * paths of a square image and a thumbnail. Instances are built through Factory, which takes both
 * paths from a BumpiePhotoPathHelper for the same week. Instances pass between Android components
 * as a Parcel that holds only the five plain fields. The two Bitmaps are decoded lazily from those
 * paths on first access and cached until recycleBitmaps releases them. Equality and hashing use
 * only week and note, while sorting orders entries by week, highest first.
 */
package cn.fenvetix.pregnancytracker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

public class Bumpie implements Parcelable, Comparable<Bumpie>
{
    public static final int MIN_ORIG_DIM = 960;
    public static final int MAX_THUMB_DIM = 200;
    public static final int START_WEEK = 4;
    public static final int END_WEEK = 41;
    
    /**
     * CREATOR rebuilds instances through the private Parcel constructor, which must read fields in
     * the same order writeToParcel writes them.
     */
    public static final Parcelable.Creator<Bumpie> CREATOR = 
        new Parcelable.Creator<Bumpie>()
        {
            public Bumpie createFromParcel(Parcel in) 
            {
                return new Bumpie(in);
            }
            
            public Bumpie[] newArray(int size) 
            {
                return new Bumpie[size];
            }
        };

    /**
     * Caches that are not written to the Parcel, so a receiving side decodes its own copies from
     * the paths.
     */
    private transient Bitmap squarePhoto;
    private transient Bitmap thumbPhoto;
    
    /**
     * -1 marks week and timestamp as not yet set; ts stays -1 until setTs is called.
     */
    private int week            = -1;
    private long ts             = -1;
    private String squarePhotoPath = new String();
    private String thumbPhotoPath  = new String();
    private String note            = new String();
    
    private Bumpie() {}
    
    private Bumpie( Parcel in )
    {
        week            = in.readInt();
        ts              = in.readLong();
        squarePhotoPath = in.readString();
        thumbPhotoPath  = in.readString();
        note            = in.readString();
    }
    
    public String getSquarePhotoPath()
    {
        return squarePhotoPath;
    }
    
    /**
     * Decodes on first call and caches the result; if the file is absent the result is null and
     * the next call tries again.
     */
    public Bitmap getSquarePhoto()
    {
        if ( squarePhoto == null )
        {
            squarePhoto = getBitmapFromPath( getSquarePhotoPath() );
        }
        return squarePhoto;
    }
    
    public String getThumbPhotoPath()
    {
        return thumbPhotoPath;
    }
    
    public Bitmap getThumbPhoto()
    {
        if ( thumbPhoto == null )
        {
            thumbPhoto = getBitmapFromPath( getThumbPhotoPath() );
        }
        return thumbPhoto;
    }
    
    private Bitmap getBitmapFromPath( String path )
    {
        Bitmap bmp = null;       
        
        if ( new java.io.File( path ).exists() )
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel and no alpha, half the memory of the default
            // ARGB_8888.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bmp = BitmapFactory.decodeFile( path, opts );
        }
        
        return bmp;
    }
    
    
    public String getNote()
    {
        return note;
    }
    
    public void setNote( String newNote )
    {
        note = ( newNote == null ) ? new String() : newNote;
    }
    
    public void setTs( long newTs )
    {
        ts = newTs;
    }
    
    public long getTs()
    {
        return ts;
    }
    
    public int getWeek()
    {
        return week;
    }
    
    /**
     * Fields are nulled after recycling so the getters decode fresh Bitmaps instead of returning
     * recycled ones.
     */
    public void recycleBitmaps()
    {
        if ( squarePhoto != null && !squarePhoto.isRecycled() )
        {
            squarePhoto.recycle();
            squarePhoto = null;
        }
        
        if ( thumbPhoto != null && !thumbPhoto.isRecycled() )
        {
            thumbPhoto.recycle();
            thumbPhoto = null;
        }
    }
    
    public void deletePhotos()
    {
        java.io.File sqFile = new java.io.File( getSquarePhotoPath() );
        if ( sqFile.exists() )
        {
            sqFile.delete();
        }
        
        java.io.File thldFile = new java.io.File( getThumbPhotoPath() );
        if ( thldFile.exists() )
        {
            thldFile.delete();
        }
    }
    
    public static Bumpie factory( int week, BumpiePhotoPathHelper helper )
    {
        return ( new Bumpie.Factory( week, helper ) ).create();
    }

    public static class Factory
    {
        private int mWeek;
        private String mNote;
        private BumpiePhotoPathHelper mPathHelper;
        
        public Factory( int week, BumpiePhotoPathHelper helper )
        {
            mWeek  = week;
            mPathHelper = helper;
        }
        
        public Factory setNote( String note )
        {
            mNote = note;
            return this;
        }
        
        /**
         * The note is copied as given, so it stays null when Factory.setNote was never called, and
         * the timestamp keeps its -1 default.
         */
        public Bumpie create()
        {
            Bumpie b = new Bumpie();
            b.thumbPhotoPath = mPathHelper.getThumbFile().getAbsolutePath();
            b.squarePhotoPath  = mPathHelper.getSquareFile().getAbsolutePath();
            b.week = mWeek;
            b.note = mNote;

            return b;
        }
    }
 
    /**
     * The order here is the wire format: int week, long ts, then the square path, thumb path and
     * note strings.
     */
    public void writeToParcel( Parcel dest, int flags ) 
    {
        dest.writeInt( week );
        dest.writeLong( ts );
        dest.writeString( squarePhotoPath );
        dest.writeString( thumbPhotoPath );
        dest.writeString( note );
    }
    
    public int describeContents() 
    {
        return 0;
    }
    
    /**
     * Timestamp and photo paths are ignored; two entries match when their weeks are equal and
     * their notes are both null or equal strings.
     */
    @Override
    public boolean equals( Object other )
    {
        boolean ret = false;
        
        if ( other != null && other instanceof Bumpie )
        {
            Bumpie ob = (Bumpie)other;
           
            ret = ob.getWeek() == getWeek();
            
            ret &= ( ob.getNote() == null && getNote() == null ) ||
                   (
                        ob.getNote() != null &&
                        ob.getNote().equals( getNote() )
                   );
        }
        
        return ret;
    }
    
    @Override
    public int hashCode()
    {
        // Uses the same fields as equals; for week 5 and a null note the result is (17 + 5) * 31 =
        // 682.
        int result = 17;
        
        result = result + week;
        result = 31 * result + ( note == null ? 0 : note.hashCode() );
        
        return result;
    }
    
    @Override
    public int compareTo( Bumpie another )
    {
        // Sorts descending by week: this entry at week 10 against another at week 12 gives 2, so
        // this entry sorts after it.
        return another.week - week;
    }
    
}
