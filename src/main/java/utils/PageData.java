/*
 * Holds a page's URL and data strings so they can travel in a Parcel. writeToParcel puts a
 * presence byte before each non-empty string, and the private Parcel constructor reads them back
 * in the same order.
 */
package utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PageData implements Parcelable
{
	private String mUrl;
	private String mData;

	public PageData()
	{

	}

	public String getUrl()
	{
		return mUrl;
	}

	public void setUrl(String pUrl)
	{
		this.mUrl = pUrl;
	}

	public String getData()
	{
		return mData;
	}

	public void setData(String pData)
	{
		this.mData = pData;
	}

	/*******************************************************
	 * Parcelable
	 ******************************************************/

	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// An empty string is written as absent, so it comes back as null after unparceling.
		out.writeByte((byte)(TextUtils.isEmpty(mUrl) ? 0 : 1));
		if(!TextUtils.isEmpty(mUrl))
			out.writeString(mUrl);

		out.writeByte((byte)(TextUtils.isEmpty(mData) ? 0 : 1));
		if(!TextUtils.isEmpty(mData))
			out.writeString(mData);
	}

	public static final Parcelable.Creator<PageData> CREATOR = new Parcelable.Creator<PageData>()
	{
		public PageData createFromParcel(Parcel in)
		{
			return new PageData(in);
		}

		public PageData[] newArray(int size)
		{
			return new PageData[size];
		}
	};

	/**
	 * Must read fields in the order writeToParcel wrote them; a flag other than 1 leaves the field
	 * null.
	 */
	private PageData(Parcel from)
	{
		if(from.readByte() == 1)
		mUrl = from.readString();

		if(from.readByte() == 1)
		mData = from.readString();
	}
}
