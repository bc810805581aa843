/*
 * Runs a GIF search for the search box text or the item extra, shows the results in a two-column
 * staggered grid and shows related search terms in a horizontal strip. Each search starts a
 * SearchTask and a SuggestionTask on AsyncTask's thread pool. Each task records itself in
 * currentSearch or currentSuggestion when it starts, and its result is shown only if it is still
 * the latest of its kind. A tap on a GIF runs DownloadGifTask, which saves the GIF under
 * EditorConfig.gifDir and on success finishes with RESULT_OK and the file's absolute path under
 * gifPath.
 */
package com.km.gifsearch;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.gallerywithflicker.FlickerSearchActivity;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;
import com.km.cutpaste.gallerywithflicker.utils.ProgressDialogHelper;
import com.km.cutpaste.utim.R;
import com.km.gifsearch.model.GifResult;
import com.km.gifsearch.model.GifSearchResponse;
import com.km.gifsearch.model.SuggestionsResponse;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GifSearchScreen extends AppCompatActivity {
    static
    {
        // Runs once at class load, before any instance inflates its layout, so vector drawables
        // referenced from resources can be used here.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private AppRequestManager requestManager;
    private RecyclerView resultsList;
    private EditText searchBox;
    private RecyclerView suggestionList;
    /**
     * The most recently started search task, set in its onPreExecute on the UI thread. onGifs
     * drops results from any other search task.
     */
    private SearchTask currentSearch;
    /**
     * The most recently started suggestion task. onSuggestions drops results from older ones in
     * the same way.
     */
    private SuggestionTask currentSuggestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_search_screen);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        requestManager = GlideUtils.with(this);
        resultsList = findViewById(R.id.list);
        // Horizontal strip of related terms. It stays hidden whenever a suggestion fetch returns
        // none.
        suggestionList = findViewById(R.id.recycler_view_auto);
        resultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        searchBox = findViewById(R.id.edittext_search);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action starts both tasks at once on the thread pool, so results and
                // suggestions load in parallel. With no network nothing runs and no message is
                // shown, yet the action is still consumed.
                if(actionId== EditorInfo.IME_ACTION_SEARCH)
                {
                    FlickerSearchActivity.hideKeyboard(GifSearchScreen.this);
                    if(NetworkUtils2.isNetworkAvailable(GifSearchScreen.this))
                    {
                        new SearchTask(searchBox.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        new SuggestionTask(searchBox.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    return true;
                }
                return false;
            }
        });
        AppCompatImageView searchButton = findViewById(R.id.imageview_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlickerSearchActivity.hideKeyboard(GifSearchScreen.this);
                if(NetworkUtils2.isNetworkAvailable(GifSearchScreen.this))
                {
                    new SearchTask(searchBox.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new SuggestionTask(searchBox.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        // A hardware Enter on key-down runs the same search. Returning false lets the event
        // continue to the view's default handling.
        searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            FlickerSearchActivity.hideKeyboard(GifSearchScreen.this);
                            if(NetworkUtils2.isNetworkAvailable(GifSearchScreen.this))
                            {
                                new SearchTask(searchBox.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                new SuggestionTask(searchBox.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // A query handed over by the category screen is placed in the box and searched at once.
        // With no network the box is left empty and nothing is searched.
        String item=getIntent().getStringExtra("item");
        if(item!=null && NetworkUtils2.isNetworkAvailable(this)) {
            searchBox.setText(item);
            new SearchTask(item).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new SuggestionTask(item).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id== android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the strip's adapter on each call. A null or empty array hides the strip instead.
     */
    private void showSuggestions(String[] queries)
    {
        if(queries!=null && queries.length>0){
            SuggestionAdapter adapter = new SuggestionAdapter(this, queries);
            suggestionList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false));
            suggestionList.setVisibility(View.VISIBLE);

            suggestionList.setAdapter(adapter);
            adapter.setListener(new SuggestionAdapter.OnSuggestionClickListener() {
                @Override
                public void onSuggestionClicked(String query) {
                    // A tapped suggestion becomes the new query but reruns only the GIF search, on
                    // AsyncTask's serial executor rather than the pool. The strip therefore keeps
                    // the terms from the previous query.
                    if(NetworkUtils2.isNetworkAvailable(GifSearchScreen.this)) {
                        searchBox.setText(query);
                        new SearchTask(query).execute();
                    }
                }
            });
        }
        else
        {
           suggestionList.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter over the result list. Null or empty results show the not-found toast
     * and leave any previous grid as it was.
     */
    private void showGifs(ArrayList<GifResult> gifList)
    {
        if(gifList!=null && gifList.size()>0){
            GifAdapter adapter = new GifAdapter(this, requestManager, gifList, 3);
            StaggeredGridLayoutManager staggeredGridLayoutManager=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);

            resultsList.setLayoutManager(staggeredGridLayoutManager);
            resultsList.setAdapter(adapter);
            adapter.setOnItemClickListener(new GifAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(GifResult gif) {
                    // Each tap starts its own download. With execute() these run one after another
                    // on the serial executor.
                    new DownloadGifTask(gif).execute();
                }
            });
        }
        else
        {
            Toast.makeText(this,getString(R.string.txt_not_found), Toast.LENGTH_LONG).show();
        }
    }

    private class SearchTask extends AsyncTask<Void,Void,GifSearchResponse>
    {
            private String  query;
            private ProgressDialogHelper progressDialog;
        public SearchTask(String query)
            {
               this.query=query;
            }

            @Override
            protected void onPreExecute() {
                progressDialog=new ProgressDialogHelper(GifSearchScreen.this);
                // Claiming currentSearch at start on the UI thread makes the latest started search
                // win, whichever finishes first. Example: search cat, then dog; if the cat task
                // returns last, currentSearch is the dog task and the cat results are discarded.
                currentSearch=this;
                super.onPreExecute();
            }

            @Override
            protected GifSearchResponse doInBackground(Void... params)
            {
                // Runs on a pool thread. A null JSON string turns into a null response, which
                // onGifs ignores apart from closing its dialog.
                String json=ApiClient.searchGifs(query,20);

                if(json!=null) {
                    Gson gson=new Gson();
                    return gson.fromJson(json, GifSearchResponse.class);
                }
                return null;
            }

            @Override
            protected void onPostExecute(GifSearchResponse result) {
                onGifs(result);
            }

            /**
             * Every search task dismisses its own progress dialog, superseded ones included. Only
             * the current task's non-null results reach the grid.
             */
            protected void onGifs(GifSearchResponse gifSearchResponse)
            {
                super.onPostExecute(gifSearchResponse);
                if(progressDialog!=null)
                {
                    progressDialog.dismissDialog();
                }

                if(currentSearch==this && gifSearchResponse!=null && gifSearchResponse.getResults()!=null)
                {

                    showGifs((ArrayList<GifResult>)gifSearchResponse.getResults());
                }
            }
    }

    private class SuggestionTask extends AsyncTask<Void,Void,SuggestionsResponse>
    {
            private String  query;
            public SuggestionTask(String query)
            {
                this.query=query;
            }

            @Override
            protected void onPreExecute() {
                currentSuggestion=this;
                super.onPreExecute();
            }

            @Override
            protected SuggestionsResponse doInBackground(Void... params)
            {
                // Suggestions are fetched without a progress dialog. A null JSON string gives a
                // null response that is ignored.
                String json=ApiClient.fetchSuggestions(query, 5);

                if(json!=null) {
                    Gson gson=new Gson();
                    return gson.fromJson(json, SuggestionsResponse.class);
                }
                return null;
            }

            @Override
            protected void onPostExecute(SuggestionsResponse result) {
                onSuggestions(result);
            }

            protected void onSuggestions(SuggestionsResponse suggestionsResponse)
            {
                super.onPostExecute(suggestionsResponse);
                // The same latest-wins check as searches, so terms from an older query never
                // replace those for a newer one.
                if(currentSuggestion==this && suggestionsResponse!=null && suggestionsResponse.getResults()!=null)
                {
                    showSuggestions(suggestionsResponse.getResults());
                }
            }
    }

    private class DownloadGifTask extends AsyncTask<Object,Object,String>
    {
        private GifResult gifEntry;
        private ProgressDialogHelper progressDialog;

        public DownloadGifTask(GifResult gifEntry)
        {
            this.gifEntry=gifEntry;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialogHelper(GifSearchScreen.this);
        }

        @Override
        protected String doInBackground(Object... params) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            // If the directory cannot be created, opening the output stream below throws and the
            // catch returns null.
            File storageDir = new File(EditorConfig.gifDir);
            if(!storageDir.exists())
            {
                storageDir.mkdirs();
            }
            // The millisecond timestamp gives each download its own file name, in the form
            // gifResult_<millis>.gif.
            File file=new File(storageDir,"gifResult_"+System.currentTimeMillis()+".gif");
            try {
                // Saves the first media entry's medium GIF, not the small GIF shown in the grid.
                // It throws if the media list is empty, and the catch turns that into a null path.
                URL url = new URL(gifEntry.getMedia().get(0).getMediumGif().getUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("KM", "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage());
                    return null;
                }
                connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(file);

                // Copies in 4096-byte chunks until read returns -1 at end of stream. It checks for
                // cancellation before each write and returns null if the task was cancelled.
                byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    output.write(data, 0, count);
                }
                return file.getAbsolutePath();
            } catch (Exception e) {
                // Any exception here, such as a bad URL, a missing media entry or an I/O error, is
                // logged, sent to crash reporting and becomes a null path.
                Log.e("KM","Download failed :"+e.getMessage());
                Crashlytics.logException(e);
                return null;
            } finally {
                // Runs on every exit path, including the non-200 return and cancellation. A
                // failure while closing is only logged, and the connection is still disconnected
                // afterwards.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                    Log.e("KM","stream close failed :"+ignored.getMessage());
                    Crashlytics.logException(ignored);
                }

                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloaded(result);
        }

        /**
         * Runs on the UI thread. A null path covers non-200 responses, cancellation and exceptions
         * alike. The user then sees the connection message and stays on this screen to choose
         * another GIF.
         */
        protected void onDownloaded(String path)
        {
            if(progressDialog!=null)
            {
                progressDialog.dismissDialog();
            }

            // On success the path goes back under gifPath and the screen finishes. The category
            // screen then relays it to its own caller.
            if(path!=null) {
                Intent intent=new Intent();
                intent.putExtra("gifPath",path);
                setResult(RESULT_OK,intent);
                finish();
            }
            else
            {
                setResult(RESULT_CANCELED);
                Toast.makeText(GifSearchScreen.this,getString(R.string.__gallery_msg_check_internet_connection),Toast.LENGTH_LONG).show();
            }
        }
    }

}
