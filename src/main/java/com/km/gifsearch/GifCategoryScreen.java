/*
 * Shows a two-column staggered grid of GIF search categories and sends either the typed query or a
 * tapped category's search term to GifSearchScreen. Categories come from the shared
 * TopBackgroundCache when a response with tags is already stored. Otherwise, if the network is
 * available, CategorySearchTask fetches them as JSON through ApiClient, parses them with Gson,
 * stores the response in that cache and fills the grid. Any RESULT_OK coming back from the search
 * screen is relayed to this screen's caller under the same gifPath key, and this screen then
 * finishes.
 */
package com.km.gifsearch;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.gallerywithflicker.FlickerSearchActivity;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;
import com.km.cutpaste.gallerywithflicker.utils.ProgressDialogHelper;
import com.km.cutpaste.gallerywithflicker.utils.TopBackgroundCache;
import com.km.cutpaste.utim.R;
import com.km.gifsearch.model.SearchItem;
import com.km.gifsearch.model.TagsResponse;
import com.km.gifsearch.views.TenorStaggeredGridLayoutManager;

import java.util.ArrayList;

public class GifCategoryScreen extends AppCompatActivity
{
    static
    {
        // Runs once at class load, before any instance inflates its layout, so vector drawables
        // referenced from resources can be used on this screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private RecyclerView resultsList;
    private AppRequestManager requestManager;
    private EditText searchBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_search_category_screen);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        requestManager = GlideUtils.with(this);
        resultsList = findViewById(R.id.list);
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
                // Only the keyboard's search action launches a search. Returning true marks it
                // consumed; other actions return false and get default handling.
                if(actionId== EditorInfo.IME_ACTION_SEARCH)
                {
                    FlickerSearchActivity.hideKeyboard(GifCategoryScreen.this);
                    launchSearch(searchBox.getText().toString());
                    return true;
                }
                return false;
            }
        });
        AppCompatImageView searchButton = findViewById(R.id.imageview_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlickerSearchActivity.hideKeyboard(GifCategoryScreen.this);
                launchSearch(searchBox.getText().toString());
            }
        });
        // A hardware Enter on key-down also launches a search. Returning false lets the event
        // continue to the view's own handling.
        searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            FlickerSearchActivity.hideKeyboard(GifCategoryScreen.this);
                            launchSearch(searchBox.getText().toString());
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // A cached response skips the network fetch on later opens. The cast requires the tags
        // list to be an ArrayList at runtime.
        TagsResponse gifCategories=TopBackgroundCache.getInstance().getGifSearch();
        if(gifCategories!=null && gifCategories.getTags()!=null)
        {
            showResults((ArrayList<SearchItem>)gifCategories.getTags());
        }
        else if(NetworkUtils2.isNetworkAvailable(this))
        {
            // Without cached categories and with no network, the grid stays empty and no message
            // is shown.
            new CategorySearchTask(searchBox.getText().toString()).execute();
        }
    }



    /**
     * Passes the raw box text, even if empty, under the item extra. onActivityResult does not
     * compare the request code 111, so it acts on the result code alone.
     */
    private void launchSearch(String query)
    {
        Intent intent = new Intent(this, GifSearchScreen.class);
        intent.putExtra("item",query);
        startActivityForResult(intent,111);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if(id== android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter and layout manager on each call. A null or empty list shows the
     * not-found toast instead and leaves any earlier grid as it was.
     */
    private void showResults(ArrayList<SearchItem> gifCategories)
    {
        if(gifCategories!=null && gifCategories.size()>0){
            GifAdapter2 adapter = new GifAdapter2(this, requestManager, gifCategories, 3);

            // Two columns, scrolling vertically.
            StaggeredGridLayoutManager staggeredGridLayoutManager=new TenorStaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);

            resultsList.setLayoutManager(staggeredGridLayoutManager);
            resultsList.setAdapter(adapter);
            adapter.setListener(new GifAdapter2.OnGifClickListener() {
                @Override
                public void onGifSelected(SearchItem gifResult)
                {
                    // A tapped category's search term is used as the query on the search screen,
                    // exactly as if it had been typed.
                    launchSearch(gifResult.getSearchTerm());
                }
            });
        }
        else
        {
            Toast.makeText(this,getString(R.string.txt_not_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read without a null check, so any RESULT_OK reply must carry an intent.
        // GifSearchScreen's successful download sets one with gifPath.
        if(resultCode== RESULT_OK)
        {
            Intent output=new Intent();
            output.putExtra("gifPath",data.getStringExtra("gifPath"));
            setResult(RESULT_OK,output);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class CategorySearchTask extends AsyncTask<Void,Void,TagsResponse>
    {
        private String  query;
        private ProgressDialogHelper progressDialog;

        public CategorySearchTask(String query)
        {
            this.query=query;
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the fetch starts and dismissed in onResult whatever
            // the outcome.
            progressDialog=new ProgressDialogHelper(GifCategoryScreen.this);
            super.onPreExecute();
        }

        @Override
        protected TagsResponse doInBackground(Void... params)
        {
            // Runs on a background thread. A null JSON string gives a null result, which onResult
            // handles by only dismissing the dialog.
            String json=ApiClient.fetchCategories();
            if(json!=null) {
                Gson gson=new Gson();
                return gson.fromJson(json, TagsResponse.class);
            }
            return null;
        }

        @Override
        protected void onPostExecute(TagsResponse result) {
            onResult(result);
        }

        /**
         * Only a response with non-null tags is cached and shown. A failed fetch stores nothing,
         * so the next open of this screen tries the network again.
         */
        protected void onResult(TagsResponse gifCategories)
        {
            super.onPostExecute(gifCategories);
            if(progressDialog!=null)
            {
                progressDialog.dismissDialog();
            }

            if(gifCategories!=null && gifCategories.getTags()!=null)
            {
                TopBackgroundCache.getInstance().setGifSearch(gifCategories);
                showResults((ArrayList<SearchItem>)gifCategories.getTags());
            }
        }
    }
}
