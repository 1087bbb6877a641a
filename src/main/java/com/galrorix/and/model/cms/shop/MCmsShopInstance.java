/*
 * Models a shop CMS entry that can be parsed from JSON and also passed between Android components
 * as a Parcelable. The nested Deserializer fills title, subtitle, link and image, plus the
 * inherited startDate, endDate, overwrite and campaign fields, from their JSON keys. writeToParcel
 * and the Parcel constructor carry the same eight values. CREATOR rebuilds instances from a
 * Parcel, and MShopItem also uses it to read its typed list.
 */
package com.galrorix.and.model.cms.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.galrorix.and.model.cms.base.MCmsBaseInstance;
import com.galrorix.and.model.cms.base.MImage;

import java.lang.reflect.Type;

public class MCmsShopInstance extends MCmsBaseInstance implements Parcelable
{
    private String title;
    private String subtitle;
    private String link;
    private MImage image;

    public String getTitle()
    {
        return title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public String getLink()
    {
        return link;
    }

    public MImage getImage()
    {
        return image;
    }

    /**
     * Write order defines the parcel layout. The Parcel constructor must read the same eight
     * values in exactly this order, or every later field is read from the wrong position.
     */
    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( this.title );
        dest.writeString( this.subtitle );
        dest.writeString( this.link );
        dest.writeParcelable( this.image, flags );
        dest.writeString( this.startDate );
        dest.writeString( this.endDate );
        // The boolean is sent as one byte, 1 for true and 0 for false, which the != 0 test on read
        // turns back into a boolean.
        dest.writeByte( this.overwrite ? (byte) 1 : (byte) 0 );
        dest.writeInt( this.campaign );
    }

    public MCmsShopInstance()
    {
    }

    /**
     * Reads in writeToParcel's order; startDate, endDate, overwrite and campaign are inherited
     * fields set directly here.
     */
    protected MCmsShopInstance( Parcel in )
    {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.link = in.readString();
        this.image = in.readParcelable( MImage.class.getClassLoader() );
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.overwrite = in.readByte() != 0;
        this.campaign = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<MCmsShopInstance> CREATOR = new Parcelable.Creator<MCmsShopInstance>()
    {
        @Override
        public MCmsShopInstance createFromParcel( Parcel source )
        {
            return new MCmsShopInstance( source );
        }

        @Override
        public MCmsShopInstance[] newArray( int size )
        {
            return new MCmsShopInstance[size];
        }
    };

	static public
	class Deserializer
			implements JsonDeserializer<MCmsShopInstance>
	{
        @Override
        public
        MCmsShopInstance deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context )
				throws JsonParseException
		{
            // Unlike the guide banner and promo deserializers, this one starts from the empty
            // constructor and reads the base fields itself from start, end, overwrite and
            // campaign.
            MCmsShopInstance mCmsShopInstance = new MCmsShopInstance();

			if (json.isJsonObject())
			{
				JsonObject jsonObject = json.getAsJsonObject();

                if (jsonObject.has( "Title" ) && jsonObject.get( "Title" ).isJsonPrimitive())
                    mCmsShopInstance.title = jsonObject.get( "Title" ).getAsString();

                if (jsonObject.has( "Subtitle" ) && jsonObject.get( "Subtitle" ).isJsonPrimitive())
                    mCmsShopInstance.subtitle = jsonObject.get( "Subtitle" ).getAsString();

                if (jsonObject.has( "Link" ) && jsonObject.get( "Link" ).isJsonPrimitive())
                    mCmsShopInstance.link = jsonObject.get( "Link" ).getAsString();

				if (jsonObject.has( "Image" ) && jsonObject.get( "Image" ).isJsonObject())
                    mCmsShopInstance.image = context.deserialize(jsonObject.get( "Image" ), new TypeToken<MImage>(){}.getType());

                if (jsonObject.has( "start" ) && jsonObject.get( "start" ).isJsonPrimitive())
                    mCmsShopInstance.startDate = jsonObject.get( "start" ).getAsString();

                if (jsonObject.has( "end" ) && jsonObject.get( "end" ).isJsonPrimitive())
                    mCmsShopInstance.endDate = jsonObject.get( "end" ).getAsString();

                // getAsBoolean accepts true or the string "true". Other primitives, such as 1,
                // parse as false.
                if (jsonObject.has( "overwrite" ) && jsonObject.get( "overwrite" ).isJsonPrimitive())
                    mCmsShopInstance.overwrite = jsonObject.get( "overwrite" ).getAsBoolean();

                // getAsInt reads numbers, and numeric strings such as "12" as 12. A non-numeric
                // string throws NumberFormatException, which propagates out of deserialize.
                if (jsonObject.has( "campaign" ) && jsonObject.get( "campaign" ).isJsonPrimitive())
                    mCmsShopInstance.campaign = jsonObject.get( "campaign" ).getAsInt();
			}

			return mCmsShopInstance;
		}
	}
}
