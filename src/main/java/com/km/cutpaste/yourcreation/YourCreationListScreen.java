/*
 * Shows the saved creations in a grid and opens one on the share screen when it is tapped. Each
 * time the screen resumes, loadCreations runs a background task. The task rebuilds the list from
 * entries stored in preferences plus PNG files in the image folder. Back on the main thread it
 * dismisses the loading dialog and binds the list to the grid, or shows the warning text when
 * there is nothing to show. An ad may be shown when the screen is created and again when the user
 * leaves through back or the up arrow.
 */
package com.km.cutpaste.yourcreation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class YourCreationListScreen extends AppCompatActivity {

    private static final String logTag = YourCreationListScreen.class.getSimpleName();
    private Toolbar toolbar;
    private GridView gridView;
    private TextView warnText;
    private YourCreationAdapter adapter;
    private AppRequestManager imageLoader;
    /**
     * scanCreationFiles replaces this list on every load; the adapter and the click listener read
     * it by position.
     */
    private ArrayList<YourCreationItem> creations = new ArrayList<YourCreationItem>();
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_creation_list);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        gridView = findViewById(R.id.gridview_your_creation_list);
        warnText = findViewById(R.id.textview_warn);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageLoader = GlideUtils.with(this);
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd((Context)this);
        }
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate rebuilds the list and creates a new adapter every
        // time the screen returns to the foreground.
        loadCreations();
        super.onResume();
    }


    private void loadCreations(){

        // doInBackground runs scanCreationFiles on a worker thread, while onPreExecute and
        // onPostExecute run on the main thread, so the dialog and the views are touched only from
        // there.
        AsyncTask<String,Void,Void> backgroundTask = new AsyncTask<String, Void, Void>(){

            private ProgressDialog taskDialog;

            @Override
            protected Void doInBackground(String... strings) {

                scanInBackground(strings);
                return null;
            }

            @Override
            protected void onPostExecute(Void s) {
                onLoadFinished(s);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(YourCreationListScreen.this);
                progressDialog.setMessage(YourCreationListScreen.this
                        .getString(R.string.label_loading));
                progressDialog.show();
                // The task keeps its own reference to the dialog it opened, so it dismisses that
                // dialog even if a later load replaces the progressDialog field.
                taskDialog = progressDialog;
            }

            protected Void scanInBackground(String... strings) {
                scanCreationFiles();
                return null;
            }

            protected void onLoadFinished(Void aVoid) {
                if (taskDialog!=null){
                    taskDialog.dismiss();
                }
                showCreations();

                super.onPostExecute(aVoid);

                }

        };
        backgroundTask.execute();

    }

    /**
     * The grid is shown only when there is at least one item and an image loader; otherwise the
     * grid is hidden and the warning text is shown instead.
     */
    private void showCreations(){

        if(creations!=null && creations.size()>0 && imageLoader!=null){
            warnText.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            adapter = new YourCreationAdapter(YourCreationListScreen.this,R.layout.item_your_creation_list,
                    creations,imageLoader);

            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // openPreview uses the path's ending to decide whether the file is passed as a
                    // GIF or as a still image.
                    openPreview(creations.get(position).getPath());
                }
            });
        } else {
            gridView.setVisibility(View.GONE);
            warnText.setVisibility(View.VISIBLE);
        }


    }



    /**
     * Builds the list in two parts: entries stored in preferences come first, in their stored
     * order, followed by PNG files from the image folder, newest first. Each PNG gets a display
     * name formatted from a timestamp inside its file name.
     */
    private void scanCreationFiles() {
        creations = new ArrayList<YourCreationItem>();

        ArrayList<YourCreationItem> rawCreations = PreferenceHelper
                .getCreationPaths(YourCreationListScreen.this);
        if (rawCreations!=null && rawCreations.size()>0){
            creations.addAll(rawCreations);
        }

        String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path);
        // the folder is the configured image path without its last six characters
        int cutLength=path.length()-6;
        String pathTrimmed  = path.substring(0, cutLength);
        File dir = new File(pathTrimmed);
        File[] images;
        // If the folder is missing, only the preference entries are shown; listFiles can also
        // return null, which is checked below.
        if (dir.exists()) {
            images = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".png");
                }
            });

            if (images != null) {
                // newest first
                Arrays.sort(images, new Comparator() {

                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareByModified((File) object1, (File) object2);

                    }

                    public int compareByModified(File file1, File file2) {
                        // Comparing file2 to file1 gives descending modification time, so a more
                        // recently modified file sorts before an older one.
                        return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
                    }

                });



                for (int i = 0; i < images.length; i++) {
                    SimpleDateFormat toFormat=new SimpleDateFormat("MMM dd hh:mm aaa");
                    DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    // the timestamp follows a six-character prefix in the file name
                    String sdDate = images[i].getName().substring(6, images[i].getName().lastIndexOf("."));
                    // On success the timestamp becomes an abbreviated month, the day, and a
                    // 12-hour time with an AM/PM marker; if parsing fails, the raw substring is
                    // used as the display name.
                    try {
                        sdDate=toFormat.format(df.parse(sdDate));
                    } catch (ParseException pex) {
                        Log.v(logTag, "Error on Parsing", pex);
                        Crashlytics.logException(pex);
                    }
                    creations.add(new YourCreationItem(sdDate,images[i].getAbsolutePath()));

                }

            }
        }

    }

    /**
     * A path ending in .gif is passed under the gifUrl extra and every other path under imageUrl;
     * the suffix check is case-sensitive.
     */
    public void openPreview(String path) {
        Intent preview = new Intent(YourCreationListScreen.this, ShareActivity.class);
        if (path.endsWith(".gif")){
            preview.putExtra("gifUrl",path);
        } else {
            preview.putExtra("imageUrl",path);
        }
        startActivity(preview);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same ad check before
        // the screen closes.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // The ad check runs before super.onBackPressed, which finishes the activity.
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd((Context)this);
        }
        super.onBackPressed();
    }
}
