/*
 * Loads a list of photo collections off the main thread and hands it to a callback on the main
 * thread. If the stored load time is more than three days old, it downloads a JSON array, parses
 * each entry into a SearchImageItem, stamps the time and saves the list to a file. Otherwise it
 * reads the saved list back from that file. Errors are logged and reported to Crashlytics instead
 * of thrown, so the callback can receive an empty list or null.
 */
package com.km.cutpaste.gallerywithflicker.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.gallerywithflicker.bean.SearchImageItem;
import com.km.cutpaste.utimity.ObjectFileStore;
import com.km.cutpaste.utimity.PreferenceHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionLoadTask extends AsyncTask<String, Integer, ArrayList<SearchImageItem>>
{
	
	/**
	 * Reset to an empty list on every fetch, so a failure before parsing returns an empty list
	 * rather than a stale one.
	 */
	private ArrayList<SearchImageItem>	collections;
	private Context						context;
	private CollectionsCallback			callback;
	
	public CollectionLoadTask(Context context, CollectionsCallback callback)
	{
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected ArrayList<SearchImageItem> doInBackground(String... params)
	{
		return fetchCollections(params);
	}
	
	/**
	 * Ignores params; the URL comes from preferences. The 3-day window is 259,200,000 ms. A list
	 * saved 2 days ago gives about 172,800,000 ms and is read from the file. One saved 4 days ago
	 * gives about 345,600,000 ms and is downloaded again.
	 */
	protected ArrayList<SearchImageItem> fetchCollections(String... params)
	{
		collections = new ArrayList<>();
		try
		{
			long diff = System.currentTimeMillis() - PreferenceHelper.getLastCollectionsDate(context);
			// 24*60*60*1000 = 86400000 A day
            // reload when the cached data is older than 3 days.
			if (diff > (86400000 * 3))
			{
				// A stored URL from preferences wins; the literal is used only when none is
				// stored.
				String searchUrl = PreferenceHelper.getUnsplash(context) != null ? PreferenceHelper.getUnsplash(context) :
						"https://api.unsplash.com/users/sample_user/collections?client_id=YOUR_UNSPLASH_CLIENT_ID";
				URL url1 = new URL(searchUrl);
				URLConnection tc = url1.openConnection();
				StringBuilder sb = new StringBuilder(); // or StringBuffer if not
				// Java 5+
				String line;
				BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()));
				try
				{
					while ((line = in.readLine()) != null)
					{
						sb.append(line);
					}
				}
				finally
				{
					in.close();
				}
				
				// The whole body must be a top-level JSON array; anything else throws and falls to
				// the outer catch, leaving the empty list.
				JSONArray array = new JSONArray(sb.toString());
				try
				{
					collections = parseCollections(array);
				}
				catch (Exception e)
				{
					Log.v("KM", "Error parsing data. onPostExecute ", e);
					Crashlytics.logException(e);
				}
				
				// Skipped when parsing returned null, so the next run fetches again; otherwise the
				// result is served from the cache for the next 3 days.
				if (collections != null)
				{
					PreferenceHelper.setLastCollectionsDate(context, System.currentTimeMillis());
					ObjectFileStore.saveSerializable(context, collections, ObjectFileStore.collectionsFile);
				}
			}
			else
			{
				// Returns whatever the file holds; a read failure falls to the outer catch and
				// keeps the empty list.
				collections = (ArrayList<SearchImageItem>) ObjectFileStore.readSerializable(context, ObjectFileStore.collectionsFile);
			}
		}
		catch (Exception e)
		{
			Log.v("KM", "Error parsing data doInBackground ", e);
			Crashlytics.logException(e);
		}
		return collections;
	}
	
	/**
	 * Each element must have title, id and cover_photo.urls.thumb. The array index order is kept
	 * in the result.
	 */
	public ArrayList<SearchImageItem> parseCollections(JSONArray jsonArray)
	{
		ArrayList<SearchImageItem> albumArrayList = new ArrayList<SearchImageItem>();
		
		try
		{
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				SearchImageItem album = new SearchImageItem();
				album.setTitle(jsonObject.getString("title"));
				album.setPhotoId(jsonObject.getString("id"));
				JSONObject covers = jsonObject.getJSONObject("cover_photo");
				JSONObject sizes = covers.getJSONObject("urls");
				album.setThumbnail(sizes.getString("thumb"));
				albumArrayList.add(album);
			}
			
		}
		catch (JSONException e)
		{
			Log.v("KM", "Error with Photo Parse ", e);
			Crashlytics.logException(e);
			// One malformed element discards the whole list, not just that entry.
			return null;
		}
		return albumArrayList;
	}
	
	@Override
	protected void onPostExecute(ArrayList<SearchImageItem> collection)
	{
		deliverResult(collection);
	}
	
	/**
	 * Runs on the main thread via onPostExecute, so the callback may touch views.
	 */
	protected void deliverResult(ArrayList<SearchImageItem> collection)
	{
		callback.onCollectionsLoaded(collection);
	}
	
	public interface CollectionsCallback
	{
		void onCollectionsLoaded(ArrayList<SearchImageItem> collections);
	}
}
