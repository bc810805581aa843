/*
 * Serializable holder for a category's name, url, description and id, each with a plain getter and
 * setter. OnFaceSelectedListener receives an instance when a face is chosen.
 */
package com.km.cutpaste.gallerywithflicker.bean;

import java.io.Serializable;

public class Category implements Serializable
{
	private String	name;
	private String	url;
	private String	description;
	private String	id;
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
}
