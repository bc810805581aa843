/*
 * Shows the meme templates as a three-column grid. onCreate binds the views and then starts a
 * TemplateLoader, which reports back through onTemplatesLoaded. That callback hides the spinner
 * and either shows the empty message or fills the grid. Each grid cell loads its thumbnail with
 * Glide, and a tap opens the editor with the tapped template and the server's base URL.
 */
package com.km.cutpaste.memecreator;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.cutpaste.memecreator.utils.ServerResponse;
import com.km.cutpaste.memecreator.utils.Template;
import com.km.cutpaste.memecreator.utils.TemplateLoader;
import com.km.cutpaste.utim.R;

import java.util.List;

/**
 * The meme creator's start: the template list from the template server (cached three days by
 * TemplateLoader) as a grid of thumbnails; a pick opens MemeCreatorActivity on that template.
 */
public class MemeCreatorActivityOld extends AppCompatActivity implements TemplateLoader.TemplateLoadListener {

    /** The template list; its baseUrl prefixes each template's templateImagePath. */
    private static final String TEMPLATES_URL = "https://work.example/memes/templates.json";

    /**
     * Set in onCreate before the loader starts, so onTemplatesLoaded can always use them.
     */
    private RecyclerView templateGrid;
    private ProgressBar progressBar;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_creator_old);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        templateGrid = findViewById(R.id.recycler_meme_templates);
        templateGrid.setLayoutManager(new GridLayoutManager(this, 3));
        progressBar = findViewById(R.id.progress_meme_templates);
        emptyText = findViewById(R.id.txt_meme_templates_empty);
        // TemplateLoader casts its arguments to String[], so the URL goes in as one.
        new TemplateLoader(this, this).execute(new String[]{TEMPLATES_URL});
    }

    @Override
    public void onTemplatesLoaded(ServerResponse response) {
        // The spinner goes on every outcome, including a failed or empty load.
        progressBar.setVisibility(View.GONE);
        // A null response, a null list and an empty list all end the same way: the empty message
        // shows and the grid gets no adapter.
        if (response == null || response.getTemplates() == null || response.getTemplates().isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // The adapter keeps the response's list as given and passes the one baseUrl to every
        // thumbnail and to the editor.
        templateGrid.setAdapter(new TemplateAdapter(response.getTemplates(), response.getBaseUrl()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.Holder> {
        private final List<Template> templates;
        private final String baseUrl;

        TemplateAdapter(List<Template> templates, String baseUrl) {
            this.templates = templates;
            this.baseUrl = baseUrl;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_meme_template, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final Template template = templates.get(position);
            // The thumbnail address is plain concatenation with no separator added: a baseUrl
            // ending in "img/" and the path "cat.jpg" give "img/cat.jpg".
            Glide.with(MemeCreatorActivityOld.this).load(baseUrl + template.getTemplateImagePath())
                    .into(holder.thumbnail);
            // Holders are recycled, so the listener is set again on each bind and captures this
            // position's template.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MemeCreatorActivityOld.this, MemeCreatorActivity.class);
                    // The editor gets the template and the base URL separately and builds the full
                    // image address itself.
                    intent.putExtra("template", template);
                    intent.putExtra("baseUrl", baseUrl);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the adapter's list live, so the grid shows whatever that list holds.
            return templates.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView thumbnail;

            Holder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.image_meme_template);
            }
        }
    }
}
