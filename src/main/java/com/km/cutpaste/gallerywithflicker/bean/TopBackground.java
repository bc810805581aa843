/*
 * Groups a baseUrl and a type with a list of BackgroundImage entries. TopBackgroundParser builds
 * these, and TopBackgroundCache keeps them keyed by type. CREATOR rebuilds instances through the
 * Parcel constructor.
 */
package com.km.cutpaste.gallerywithflicker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TopBackground implements Parcelable
{
	public String	baseUrl;
	public String	type;
	public ArrayList<BackgroundImage> images;
	
	public static final Parcelable.Creator<TopBackground> CREATOR = new Parcelable.Creator<TopBackground>()
	{
		public TopBackground createFromParcel(Parcel in)
		{
			return new TopBackground(in);
		}
		
		public TopBackground[] newArray(int size)
		{
			return new TopBackground[size];
		}
	};
	
	public TopBackground(Parcel in)
	{
	}
	
	public TopBackground()
	{
	}
	
	@Override
	public int describeContents()
	{
		// Zero means no file descriptors are flagged in the parcelled contents.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	}
}
