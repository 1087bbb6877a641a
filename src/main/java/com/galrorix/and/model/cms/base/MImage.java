/*
 * Carries a CMS image's path, width and height between components as a Parcelable. writeToParcel
 * writes the three fields in a fixed order, and the Parcel constructor reads them back in that
 * same order. CREATOR is what Android calls to rebuild instances and arrays.
 */
package com.galrorix.and.model.cms.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrorix.and.model.base.MBase;

/**
 * A CMS image: the URL it is loaded from and its size in pixels.
 */
public class MImage extends MBase implements Parcelable
{
    private String path;
    private int width;
    private int height;

    public String getPath()
    {
        return path;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // The order must match the Parcel constructor (path, width, height); otherwise values land
        // in the wrong fields.
        dest.writeString( this.path );
        dest.writeInt( this.width );
        dest.writeInt( this.height );
    }

    protected MImage( Parcel in )
    {
        this.path = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<MImage> CREATOR = new Creator<MImage>()
    {
        @Override
        public MImage createFromParcel( Parcel source )
        {
            return new MImage( source );
        }

        @Override
        public MImage[] newArray( int size )
        {
            return new MImage[size];
        }
    };
}
