/*
 * Process-wide holder for the parsed top backgrounds map and a GIF tag search response. It lets
 * screens share results without fetching again.
 */
package com.km.cutpaste.gallerywithflicker.utils;

import com.km.cutpaste.gallerywithflicker.bean.TopBackground;
import com.km.gifsearch.model.TagsResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class TopBackgroundCache
{
	/**
	 * Null until setTopBackgrounds is called; the getter hands out the same map, not a copy.
	 */
	private HashMap<String, ArrayList<TopBackground>>	topBackgrounds;
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static TopBackgroundCache	instance	= new TopBackgroundCache();
	private TagsResponse gifSearch;
	
	public static TopBackgroundCache getInstance()
	{
		return instance;
	}
	
	private TopBackgroundCache()
	{
	}
	
	public TagsResponse getGifSearch()
	{
		return gifSearch;
	}
	
	public void setGifSearch(TagsResponse gifSearch)
	{
		this.gifSearch = gifSearch;
	}
	
	public HashMap<String, ArrayList<TopBackground>> getTopBackgrounds()
	{
		return topBackgrounds;
	}
	
	public void setTopBackgrounds(HashMap<String, ArrayList<TopBackground>> topBackgrounds)
	{
		this.topBackgrounds = topBackgrounds;
	}
}
