/*
 * Holds an album's id, title and thumbnail; id is a public field with only a getter, so callers
 * set it directly.
 */
package com.km.cutpaste.gallerywithflicker.bean;

public class Album
{
	public String id;
	private String title;
	private String thumbnail;
	
	public String getId() { return id;}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setThumbnail(String thumbnail)
	{
		this.thumbnail = thumbnail;
	}
	
	public String getThumbnail()
	{
		return thumbnail;
	}
}
