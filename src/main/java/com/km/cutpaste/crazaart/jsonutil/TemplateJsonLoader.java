package com.km.cutpaste.crazaart.jsonutil;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.crazaart.cache.DownloadPrefs;
import com.km.cutpaste.crazaart.download.TemplateDownloadTask;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateJsonLoader {

	private static final String TAG = "a";

	/**
	 * Returns null for null input or an empty "templatesstyle" array. Only styles of type
	 * "portrait", "landscape" or "square" (case-insensitive) that have at least one image object
	 * are added, in file order: LayoutSelectionActivity reads them as styles 0, 1 and 2. Missing
	 * required keys throw JSONException.
	 */
	private static final Template parseTemplate(String jsonString)
			throws JSONException {

		if (jsonString == null) {
			return null;
		}

		JSONObject jsonObject = new JSONObject(jsonString);

		String templateName = jsonObject.getString("category");

		String previewImageUrl = jsonObject.getString("preview_img");

		JSONArray jsonArrayTemplateStyle = jsonObject
				.getJSONArray("templatesstyle");

		if (jsonArrayTemplateStyle == null || jsonArrayTemplateStyle.length() <= 0) {
			return null;
		}

		Template template = new Template();
		template.setName(templateName);
		template.setUrl(previewImageUrl);

		for (int i = 0; i < jsonArrayTemplateStyle.length(); i++) {
			JSONObject jsonTemplateStyle = jsonArrayTemplateStyle
					.getJSONObject(i);
			String orientation = jsonTemplateStyle.getString("type");

			// The type string is stored exactly as written, so a style of type "Portrait" keeps
			// that capital letter in its orientation.
			if (orientation.equalsIgnoreCase("portrait") || orientation.equalsIgnoreCase("landscape")
					|| orientation.equalsIgnoreCase("square")) {
				int width = jsonTemplateStyle.getInt("width");
				int height = jsonTemplateStyle.getInt("height");
				String templateStylePreview = jsonTemplateStyle
						.getString("preview_img_url");
				JSONArray jsonArrayTemplateObjects = jsonTemplateStyle
						.getJSONArray("imageObject");

				// The "imageObject" array may hold text entries as well; parseTemplateObjects
				// sorts each entry by its own type.
				if (jsonArrayTemplateObjects != null && jsonArrayTemplateObjects.length() > 0) {
					TemplateStyle templateStyle = new TemplateStyle();
					templateStyle.setWidth(width);
					templateStyle.setHeight(height);
					templateStyle.setOrientation(orientation);
					templateStyle.setPreviewUrl(templateStylePreview);
					templateStyle.setObjects(parseTemplateObjects(jsonArrayTemplateObjects));
					template.addTemplateStyle(templateStyle);
				}
			}
		}

		return template;
	}

	private static List<Object> parseTemplateObjects(
			JSONArray jsonArrayTemplateObjects) throws JSONException {

		List<Object> templateObjects = new ArrayList<Object>();

		for (int i = 0; i < jsonArrayTemplateObjects.length(); i++) {
			JSONObject jsonTemplateObject = jsonArrayTemplateObjects
					.getJSONObject(i);

			if (jsonTemplateObject == null) {
				continue;
			}

			// Types are matched by substring and "image" is tested first, so "backgroundimage"
			// becomes an image object and a type holding both words is treated as an image;
			// entries matching neither word are dropped without error.
			String objectType = jsonTemplateObject.getString("type");
			if (objectType != null && objectType.contains("image")) {
				ImageObjectTemplate imageObjectTemplate = parseImageObject(jsonTemplateObject);
				templateObjects.add(imageObjectTemplate);
			} else if (objectType != null && objectType.contains("text")) {
				TextObjectTemplate textObjectTemplate = parseTextObject(jsonTemplateObject);
				templateObjects.add(textObjectTemplate);
			}
		}

		return templateObjects;
	}

	private static TextObjectTemplate parseTextObject(
			JSONObject jsonObjectTemplate) throws JSONException {

		// Position is four whitespace-separated integers, "left top right bottom", for example "120
		// 40 0 10". Too few tokens throw NoSuchElementException, and a non-integer throws
		// NumberFormatException. Neither is a JSONException, so both propagate past the
		// JSONException handlers.
		String position = jsonObjectTemplate.getString("position");

		StringTokenizer positionTokens = new StringTokenizer(position);

		int left = Integer.parseInt(positionTokens.nextToken());

		int top = Integer.parseInt(positionTokens.nextToken());

		int right = Integer.parseInt(positionTokens.nextToken());

		int bottom = Integer.parseInt(positionTokens.nextToken());

		// The value is read with getString and then parsed, so both 1.5 and "1.5" in the JSON give
		// 1.5f; text that is not a number throws NumberFormatException.
		float scale = Float.parseFloat(jsonObjectTemplate.getString("scale"));

		// getInt also accepts doubles and numeric strings and truncates them, so a rotation of
		// 45.7 is stored as 45.0f.
		int rotation = jsonObjectTemplate.getInt("rotation");

		int opacity = jsonObjectTemplate.getInt("opacity");

		boolean lock = jsonObjectTemplate.getBoolean("lock");

		boolean editable = jsonObjectTemplate.getBoolean("editable");

		boolean isBackground = jsonObjectTemplate.getBoolean("isBackground");

		String textContent = jsonObjectTemplate.getString("textcontent");

		JSONObject jsonPaintObject = jsonObjectTemplate.getJSONObject("paint");

		String typeface = jsonPaintObject.getString("font");

		// Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a known colour name and throws
		// IllegalArgumentException for anything else, which the JSONException handlers do not
		// catch.
		int textColor = Color.parseColor(jsonPaintObject.getString("color"));

		int size = jsonPaintObject.getInt("size");

		int paintOpacity = jsonPaintObject.getInt("opacity");

		TextObjectTemplate textObjectTemplate = new TextObjectTemplate();

		textObjectTemplate.setText(textContent);
		textObjectTemplate.setLeft(left);
		textObjectTemplate.setTop(top);
		textObjectTemplate.setRight(right);
		textObjectTemplate.setBottom(bottom);
		textObjectTemplate.setScale(scale);
		textObjectTemplate.setRotation((float) rotation);
		textObjectTemplate.setOpacity(opacity);
		textObjectTemplate.setLocked(lock);
		textObjectTemplate.setEditable(editable);
		textObjectTemplate.setBackground(isBackground);
		textObjectTemplate.setTypeface(typeface);
		textObjectTemplate.setTextColor(textColor);
		textObjectTemplate.setTextSize(size);
		textObjectTemplate.setPaintOpacity(paintOpacity);

		return textObjectTemplate;
	}

	private static ImageObjectTemplate parseImageObject(
			JSONObject jsonObjectTemplate) throws JSONException {

		// For templates read from an unzipped folder this path is relative to that folder until
		// resolveFilePaths prefixes it; asset templates keep it as written.
		String imagePath = jsonObjectTemplate.getString("imagepath");

		String position = jsonObjectTemplate.getString("position");

		// Uses the same four-integer "left top right bottom" format and failure behaviour as the
		// text object position.
		StringTokenizer positionTokens = new StringTokenizer(position);

		int left = Integer.parseInt(positionTokens.nextToken());

		int top = Integer.parseInt(positionTokens.nextToken());

		int right = Integer.parseInt(positionTokens.nextToken());

		int bottom = Integer.parseInt(positionTokens.nextToken());

		float scale = Float.parseFloat(jsonObjectTemplate.getString("scale"));

		int rotation = jsonObjectTemplate.getInt("rotation");

		int opacity = jsonObjectTemplate.getInt("opacity");

		boolean lock = jsonObjectTemplate.getBoolean("lock");

		boolean editable = jsonObjectTemplate.getBoolean("editable");

		boolean isBackground = jsonObjectTemplate.getBoolean("isBackground");

        // The key is optional, so older template files without it load with swap photo turned off.
        boolean isSwapPhoto = false;
        if (jsonObjectTemplate.has("isSwapPhoto")) {
            isSwapPhoto = jsonObjectTemplate.getBoolean("isSwapPhoto");
        }

		ImageObjectTemplate imageObjectTemplate = new ImageObjectTemplate();

		imageObjectTemplate.setImagePath(imagePath);
		imageObjectTemplate.setLeft(left);
		imageObjectTemplate.setTop(top);
		imageObjectTemplate.setRight(right);
		imageObjectTemplate.setBottom(bottom);
		imageObjectTemplate.setScale(scale);
		imageObjectTemplate.setRotation((float) rotation);
		imageObjectTemplate.setOpacity(opacity);
		imageObjectTemplate.setLocked(lock);
		imageObjectTemplate.setEditable(editable);
		imageObjectTemplate.setBackground(isBackground);
        imageObjectTemplate.setSwapPhoto(isSwapPhoto);

		return imageObjectTemplate;
	}

	private static final String readAssetFile(final Context context,
			String filenamePath) throws IOException {

		// A missing asset throws IOException to the caller, while an error during reading is only
		// logged and whatever was read so far is returned.
		InputStream inputStream = context.getAssets().open(filenamePath);

		String output = "";
		String line;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(
					inputStream));
			// readLine strips line breaks and the lines are joined directly, so the result is the
			// file with all newlines removed.
			while ((line = in.readLine()) != null)
				output += line;
		} catch (IOException e) {
			Log.v(TAG, "Error on readFile", e);
			Crashlytics.logException(e);
		} finally {
			try {
				if (in != null)
					in.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				Log.v(TAG, "Error on readFile", e);
				Crashlytics.logException(e);
			}
		}
		return output;
	}

	private static final String readSdcardFile(final Context context,
			String filenamePath) throws FileNotFoundException {

		// A missing or unreadable file throws FileNotFoundException to the caller; read errors
		// later on are logged and yield a partial string.
		InputStream inputStream = new FileInputStream(filenamePath);

		String output = "";
		String line;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(
					inputStream));
			while ((line = in.readLine()) != null)
				output += line;
		} catch (IOException e) {
			Log.v(TAG, "Error on readFileFromSdcard", e);
			Crashlytics.logException(e);
		} finally {
			try {
				if (in != null)
					in.close();
				inputStream.close();
			} catch (IOException e) {
				Log.v(TAG, "Error on readFileFromSdcard", e);
				Crashlytics.logException(e);
			}
		}

		return output;
	}

	/**
	 * A failure to connect or open the stream is thrown to the caller. Errors while reading are
	 * logged and then thrown to the caller.
	 */
	private static final String readServerFile(final Context context,
			String filenamePath) throws IOException {

		// A string that is not a valid URL throws MalformedURLException, an IOException subclass,
		// before any connection is made.
		URL serverUrl = new URL(filenamePath);

		URLConnection urlConnection = serverUrl.openConnection();
		urlConnection.connect();
		urlConnection.getContentLength();
		// The body is read from the stream of urlConnection.
		InputStream inputStream = new BufferedInputStream(urlConnection
				.getInputStream(), 8192);

		String output = "";
		String line;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(
					inputStream));
			while ((line = in.readLine()) != null)
				output += line;
		} catch (IOException e) {
			Log.v(TAG, "Error on readFileFromServer", e);
			Crashlytics.logException(e);
			// Rethrowing means a partly read body is never returned; the finally block still
			// closes both readers first.
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				inputStream.close();
			} catch (IOException e) {
				Log.v(TAG, "Error on readFileFromServer", e);
				Crashlytics.logException(e);
			}
		}
		return output;
	}

	private static final Template loadAssetTemplate(final Context context,
			String filePath) throws IOException {

		Template template = null;

		String templateJsonContent = readAssetFile(context, filePath);
		try {
			// A JSONException is logged and swallowed, leaving the method to return null, whereas
			// read failures escape as IOException.
			template = parseTemplate(templateJsonContent);
		} catch (JSONException e) {
			Log.v(TAG, "Error on parseFileIndividualTemnplate", e);
			Crashlytics.logException(e);
		}
		return template;
	}

	public static List<Template> getAssetTemplates(final Context context) {

		AssetManager assetManager = context.getResources().getAssets();

		List<Template> list = new ArrayList<Template>();

		String templateFolder = "json";

		try {
			// AssetManager.list returns the entry names inside "json", so each name is joined back
			// onto the folder to form the asset path.
			String[] templateFoldersArray = assetManager.list(templateFolder);
			// An IOException from reading any one file leaves the loop, and the templates gathered
			// before it are still returned.
			for (String string : templateFoldersArray) {
				Template template = loadAssetTemplate(context,
						templateFolder + "/" + string);
				template.setLocal(true);
				list.add(template);
			}
		} catch (IOException e) {
			Log.v(TAG, "Error on getAllTemplatesFromAssets", e);
			Crashlytics.logException(e);
		}

		return list;
	}

	public static ArrayList<Template> fetchDownloadableTemplates(Context context,
			String file) {
        ArrayList<Template> templates = new ArrayList<Template>();

		// Offline, the method returns an empty list at once and neither reads nor writes the
		// cached catalog in DownloadPrefs.
		if (NetworkUtils2.isNetworkAvailable(context)) {

			String jsonToParse = null;

			new File(file).getParent();
			try {
				// The download time and the body are saved before any parsing, so a body that
				// later fails to parse still replaces the cached copy; when the read fails
				// jsonToParse stays null and nothing is saved.
				jsonToParse = readServerFile(context, file);

				DownloadPrefs
					.saveDownloadTime(context, System.currentTimeMillis());

				DownloadPrefs.saveJsonFile(context, jsonToParse);

			} catch (IOException e) {
				Log.v(TAG, "IOException on getJsonToDownload", e);
				Crashlytics.logException(e);
			}

			try {

				// A null or empty body skips parsing, so a failed download yields an empty list.
				if (!TextUtils.isEmpty(jsonToParse)) {
					JSONObject jsonWholeTemplateObject = new JSONObject(
							jsonToParse);

					JSONArray jsonArrayCrazAart = jsonWholeTemplateObject
							.getJSONArray("crazaart");

					// Entry paths here are joined to the catalog's own "base_url", whereas
					// loadCachedTemplates joins them to the parent of the catalog URL it is given.
					String tempThumbBaseUrl = jsonWholeTemplateObject
							.getString("base_url");

					for (int i = 0; i < jsonArrayCrazAart.length(); i++) {
						JSONObject templateInfoObject = jsonArrayCrazAart
								.getJSONObject(i);

                        String thumbnailUrl = tempThumbBaseUrl + "/"
                            + templateInfoObject.getString("thumbnail_url");

                        String templateDownloadUrl = tempThumbBaseUrl + "/"
                            + templateInfoObject.getString("server_template_zip_url");

                        String category = templateInfoObject.getString("category");

                        boolean proTemp = false;
                        if (templateInfoObject.has("isProTemp")) {
                            proTemp = templateInfoObject.getBoolean("isProTemp");
                        }

                        thumbnailUrl = fixUrlScheme(thumbnailUrl);
                        templateDownloadUrl = fixUrlScheme(templateDownloadUrl);

	                    Template template = new Template();
	                    template.setUrl(thumbnailUrl);
	                    template.setZipUrl(templateDownloadUrl);
	                    template.setLocal(false);
						template.setName(category);
                        template.setProTemplate(proTemp);

	                    templates.add(template);
					}
				}

			} catch (JSONException e) {
				Log.v(TAG, "JSONException on getJsonToDownload", e);
				Crashlytics.logException(e);
			}

			// Both the list from a successful parse and a partial or empty one pass through the
			// same downloaded-folder filter.
			templates = TemplateJsonLoader.filterNotDownloaded(context, templates);

			return templates;

		} else {
			return templates;
		}
	}

    private static String fixUrlScheme(String url) {
        // URLs already holding a full scheme, and those with no scheme at all, come back
        // unchanged.
        if (url.contains("https://") || url.contains("http://")) {
            return url;
        }

        if (url.contains("https:/") || url.contains("http:/")) {
            // Replacing "https:/" cannot create a new "http:/" match, because the text "https:"
            // never contains "http:", so both replacements are safe to chain.
            return url.replace("https:/", "https://").replace("http:/", "http://");
        }

        return url;
    }

    private static ArrayList<Template> filterNotDownloaded(Context context,
                                                                      List<Template> list) {
        ArrayList<Template> ret = new ArrayList<Template>();

        // refreshTemplate runs for each entry, but entries whose unzip folder exists are dropped
        // by the check below; for the rest it finds no folder and hands back the catalog entry
        // itself.
        for (Template template : list) {
            Template resolvedTemplate = TemplateJsonLoader.refreshTemplate(context, template);

            if (TemplateJsonLoader.isDownloaded(context, template)) {
	            continue;
            }

            ret.add(resolvedTemplate);
        }

        return ret;
    }

    /**
     * Counts as downloaded only when getUnzipDir gives a path that exists and is a directory; a
     * plain file at that path does not count.
     */
    private static boolean isDownloaded(Context context, Template template) {
        File templateFolder = TemplateDownloadTask.getUnzipDir(context, template.getZipUrl());

        if (templateFolder != null && templateFolder.exists() && templateFolder.isDirectory()) {
            return true;
        }

        return false;
    }

	public static Template refreshTemplate(Context context, Template template) {

		File templateFolder = TemplateDownloadTask.getUnzipDir(context, template.getZipUrl());

		if (templateFolder == null || !templateFolder.exists() || ! templateFolder.isDirectory()) {
			return template;
		}

		// Each unzipped template folder is expected to hold its definition in a file named
		// template.txt at its top level.
		String templateFilePath = new File(templateFolder, "template.txt").getPath();

		try {

			String templateJsonContent = readSdcardFile(context, templateFilePath);

			Template templateResolved = parseTemplate(templateJsonContent);

			if (templateResolved == null) {
				return template;
			}

			resolveFilePaths(templateFolder, templateResolved);

			templateResolved.setLocal(true);

			return templateResolved;

		} catch (IOException e) {
			Log.v(TAG, "Error on readTemplate", e);
			Crashlytics.logException(e);
            return template;
		} catch (JSONException e) {
			Log.v(TAG, "Error on readTemplate", e);
			Crashlytics.logException(e);
            return template;
		}
	}

    /**
     * Does the same work as refreshTemplate for a given folder, but returns null instead of a
     * fallback, so callers must check for null.
     */
    public static Template readTemplateFolder(Context context, File templateFolder) {
        if (templateFolder == null || !templateFolder.exists() || ! templateFolder.isDirectory()) {
            return null;
        }

        String templateFilePath = new File(templateFolder, "template.txt").getPath();

        try {

            String templateJsonContent = readSdcardFile(context, templateFilePath);

            Template templateResolved = parseTemplate(templateJsonContent);

            if (templateResolved == null) {
                return null;
            }

            resolveFilePaths(templateFolder, templateResolved);

            templateResolved.setLocal(true);

            return templateResolved;
        } catch (IOException e) {
            Log.v(TAG, "Error on readTemplateSdcard", e);
            Crashlytics.logException(e);
            return null;
        } catch (JSONException e) {
            Log.v(TAG, "Error on readTemplateSdcard", e);
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * Must run exactly once per parsed template, since each call prepends the prefix again to
     * paths that already have one.
     */
    private static void resolveFilePaths(File templateFolder, Template templateResolved) {// we must resolve file-pathes
        templateResolved.setUrl("file://" + templateFolder + "/" + templateResolved.getUrl());

        for (TemplateStyle style : templateResolved.getStyles()) {

            style.setPreviewUrl("file://" + templateFolder + "/" + style.getPreviewUrl());

            // Text objects carry no file path and are left as they are.
            for (Object obj : style.getObjects()) {
                if (! (obj instanceof ImageObjectTemplate)) {
                    continue;
                }

                ImageObjectTemplate imageObj = (ImageObjectTemplate) obj;

                imageObj.setImagePath("file://" + templateFolder + "/" + imageObj.getImagePath());
            }
        }
    }

    public static List<Template> listInstalledTemplates(Context context) {

        List<Template> list = new ArrayList<Template>();

        // A missing templates root is treated as having no installed templates rather than as an
        // error.
        File templateFolders = TemplateDownloadTask.getTemplatesRoot(context);

        if (templateFolders == null || !templateFolders.exists()) {
            return list;
        }

        // listFiles returns null when the path is not a directory or cannot be read, which the
        // check below treats like an empty folder.
        File[] folders = templateFolders.listFiles();

        if (folders == null || folders.length <= 0) {
            return list;
        }

        for (File folder : folders) {
            if (folder == null || !folder.exists() || !folder.isDirectory()) {
                continue;
            }

            // Folders whose template.txt is missing or invalid come back null and are skipped, so
            // one bad folder does not stop the rest.
            Template template = readTemplateFolder(context, folder);
            if (template != null) {
                list.add(template);
            }
	    }

        return list;
    }

    /**
     * Rebuilds the catalog list from the JSON last saved by fetchDownloadableTemplates without any
     * network access, returning an empty list if nothing was saved.
     */
    public static ArrayList<Template> loadCachedTemplates(Context context, String file) {

        ArrayList<Template> templates = new ArrayList<Template>();

        File origFile = new File(file);
        String baseUrl = origFile.getParent();

        // The saved catalog body is read here; its "base_url" key is ignored and the parent folder
        // of file is used instead.
        String jsonString = DownloadPrefs.getJsonFile(context);

        try {

            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonWholeTemplateObject = new JSONObject(
                        jsonString);

                JSONArray jsonArrayCrazAart = jsonWholeTemplateObject
                        .getJSONArray("crazaart");

                for (int i = 0; i < jsonArrayCrazAart.length(); i++) {
                    JSONObject templateInfoObject = jsonArrayCrazAart
                            .getJSONObject(i);

                    String thumbnailUrl = baseUrl+ "/"
                            + templateInfoObject.getString("thumbnail_url");

                    String templateDownloadUrl = baseUrl + "/"
                            + templateInfoObject.getString("server_template_zip_url");

                    String category = templateInfoObject.getString("category");

                    boolean proTemp = false;
                    if (templateInfoObject.has("isProTemp")) {
                        proTemp = templateInfoObject.getBoolean("isProTemp");
                    }

                    thumbnailUrl = fixUrlScheme(thumbnailUrl);
                    templateDownloadUrl = fixUrlScheme(templateDownloadUrl);

                    Template template = new Template();
                    template.setUrl(thumbnailUrl);
                    template.setZipUrl(templateDownloadUrl);
                    template.setLocal(false);
	                template.setName(category);
                    template.setProTemplate(proTemp);

                    templates.add(template);
                }
            }

        } catch (JSONException e) {
            Log.v(TAG, "Error on getJsonFromPreference", e);
            Crashlytics.logException(e);
        }

        // Applies the same filter as the network path, so templates already unzipped are left out
        // of the cached list too.
        templates = TemplateJsonLoader.filterNotDownloaded(context, templates);

        return templates;
    }
}
