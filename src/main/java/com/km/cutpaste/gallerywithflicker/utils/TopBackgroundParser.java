/*
 * Turns a JSON document into a map from background type to TopBackground lists.
 * fetchTopBackgrounds first downloads the document with ServiceHandler. Missing optional keys
 * leave fields null, and any parse error yields whatever the map held so far.
 */
package com.km.cutpaste.gallerywithflicker.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.gallerywithflicker.bean.BackgroundImage;
import com.km.cutpaste.gallerywithflicker.bean.TopBackground;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopBackgroundParser
{
	/**
	 * Expects a top-level object with a "Topbackgrounds" array. Each element may carry baseUrl,
	 * type and an images array of thumbnail/image pairs.
	 */
	public static HashMap<String, ArrayList<TopBackground>> parseTopBackgrounds(String response)
	{
		HashMap<String, ArrayList<TopBackground>> map = new HashMap<>();
		
		try
		{
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("Topbackgrounds");
			
			for (int i = 0; i < jsonArray.length(); i++)
			{
				// A new list per element means each map value holds exactly one TopBackground.
				ArrayList<TopBackground> backgrounds = new ArrayList<>();
				JSONObject obJsonObject = jsonArray.getJSONObject(i);
				TopBackground topBackground = new TopBackground();
				
				if (obJsonObject.has("baseUrl"))
					topBackground.baseUrl = obJsonObject.getString("baseUrl");
				
				if (obJsonObject.has("type"))
					topBackground.type = obJsonObject.getString("type");
				
				if (obJsonObject.has("images"))
				{
					JSONArray imagesArray = obJsonObject.getJSONArray("images");
					ArrayList<BackgroundImage> images = new ArrayList<>();
					
					for (int j = 0; j < imagesArray.length(); j++)
					{
						JSONObject jsonImage = imagesArray.getJSONObject(j);
						BackgroundImage backgroundImage = new BackgroundImage();
						
						if (jsonImage.has("thumbnail"))
							backgroundImage.thumbnail = jsonImage.getString("thumbnail");
						
						if (jsonImage.has("image"))
							backgroundImage.image = jsonImage.getString("image");
						
						images.add(backgroundImage);
					}
					
					topBackground.images = images;
				}
				
				backgrounds.add(topBackground);
				// A repeated type overwrites the earlier entry, and an element without type is
				// stored under a null key. For example, two elements typed "nature" leave only the
				// second.
				map.put(topBackground.type, backgrounds);
			}
			
		}
		catch (Exception e)
		{
			Log.v("KM", "parse TopBackground Data failed", e);
			Crashlytics.logException(e);
		}
		
		// Never null; empty if the document could not be read at all.
		return map;
	}
	
	/**
	 * Blocks on the network through ServiceHandler, so call it off the main thread.
	 */
	public static HashMap<String, ArrayList<TopBackground>> fetchTopBackgrounds(String url)
	{
		// Creating service handler class instance
		ServiceHandler jsonParser = new ServiceHandler();
		
		// Making a request to url and getting response
		String jsonStr = jsonParser.makeServiceCall(url, ServiceHandler.GET);
		
		HashMap<String, ArrayList<TopBackground>> background = new HashMap<>();
		
		// A null body from a failed request gives an empty map rather than null.
		if (jsonStr != null)
			background = parseTopBackgrounds(jsonStr);
		else
			Log.e("ServiceHandler", "Couldn't get any data from the url");
		
		return background;
		
	}
	
}
