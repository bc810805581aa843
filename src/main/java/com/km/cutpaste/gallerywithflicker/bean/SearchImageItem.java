/*
 * Serializable photo record for search results and collections. It holds a title, a thumbnail, a
 * photo URL, owner and photo ids, and a description. CollectionLoadTask stores lists of these to a
 * file, so field changes affect cached data.
 */
package com.km.cutpaste.gallerywithflicker.bean;

import java.io.Serializable;

public class SearchImageItem implements Serializable
{
	
	private String				title;
	private String				thumbnail;
	private String				photoURL;
	private String				photoOwnerId;
	private String				photoId;
	private String				description;
	
	/**
	 * The mediumThumbnail argument becomes the thumbnail; owner id, photo id and description stay
	 * null until their setters run.
	 */
	public SearchImageItem(String title, String mediumThumbnail, String photoURL)
	{
		this.thumbnail = mediumThumbnail;
		this.title = title;
		this.photoURL = photoURL;
	}
	
	/**
	 * Leaves every field null; CollectionLoadTask fills this form through setters and never sets
	 * photoURL.
	 */
	public SearchImageItem()
	{
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getThumbnail()
	{
		return thumbnail;
	}
	
	public void setThumbnail(String thumbnail)
	{
		this.thumbnail = thumbnail;
	}
	
	/**
	 * photoURL has no setter, so only the three-argument constructor gives it a value.
	 */
	public String getPhotoURL()
	{
		return photoURL;
	}
	
	public void setPhotoId(String id)
	{
		this.photoId = id;
	}
	
	public String getPhotoId()
	{
		return photoId;
	}
	
	public void setPhotoOwnerId(String id)
	{
		this.photoOwnerId = id;
	}
	
	public String getPhotoOwnerId()
	{
		return photoOwnerId;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	@Override
	public String toString()
	{
		// Lists every field except description.
		return "WebSearchImageItem{" + "title='" + title + '\'' + ", thumbnail='" + thumbnail + '\'' + ", photoURL='" + photoURL + '\'' + ", photoOwnerId='"
				+ photoOwnerId + '\'' + ", photoId='" + photoId + '\'' + '}';
	}
}
