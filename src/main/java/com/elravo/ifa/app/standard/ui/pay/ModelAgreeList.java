/*
 * Parcelable holder for a name and a content string, so both can travel between components in an
 * Intent or Bundle. writeToParcel writes name then content, and CREATOR reads them back in that
 * same order. Any field added later must be written and read at matching positions.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelAgreeList implements Parcelable
{
	private String name;

	private String content;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(name);
		dest.writeString(content);
	}

	public static final Parcelable.Creator<ModelAgreeList> CREATOR = new Parcelable.Creator<ModelAgreeList>()
	{
		@Override
		public ModelAgreeList createFromParcel(Parcel source)
		{
			ModelAgreeList m = new ModelAgreeList();
			m.name = source.readString();
			m.content = source.readString();
			return m;
		}

		@Override
		public ModelAgreeList[] newArray(int size)
		{
			return new ModelAgreeList[size];
		}
	};
}
