/*
 * A mutable holder that pairs a title with a list of shop instances so both can travel in a
 * Parcel. Only the title and the list are parceled, written and read in the same order. Each
 * instance is encoded by MCmsShopInstance's own writeToParcel and rebuilt through its CREATOR.
 */
package com.galrorix.and.model.cms.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrorix.and.model.base.MBase;

import java.util.List;

public
class MShopItem
		extends MBase
		implements Parcelable
{
    private String title;
	private List<MCmsShopInstance> shopInstances;

    public MShopItem()
    {
        super();
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public List<MCmsShopInstance> getShopInstances()
    {
        return shopInstances;
    }

    public void setShopInstances(List<MCmsShopInstance> shopInstances)
    {
        this.shopInstances = shopInstances;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( this.title );
        // writeTypedList writes each element's fields without its class name, so the reader must
        // name MCmsShopInstance.CREATOR explicitly.
        dest.writeTypedList( this.shopInstances );
    }

    protected MShopItem( Parcel in )
    {
        this.title = in.readString();
        this.shopInstances = in.createTypedArrayList( MCmsShopInstance.CREATOR );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<MShopItem> CREATOR = new Creator<MShopItem>()
    {
        @Override
        public MShopItem createFromParcel( Parcel source )
        {
            return new MShopItem( source );
        }

        @Override
        public MShopItem[] newArray( int size )
        {
            return new MShopItem[size];
        }
    };
}
