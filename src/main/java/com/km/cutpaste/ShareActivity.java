package com.km.cutpaste;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.km.cutpaste.utim.R;

import java.io.File;

/**
 * Shows an image the editors have just saved (extra "imageUrl", or "gifUrl" for an animated GIF)
 * and shares it with other apps through ACTION_SEND.
 */
public class ShareActivity extends AppCompatActivity {
    private File file;
    private boolean isGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        String path = getIntent().getStringExtra("gifUrl");
        isGif = path != null;
        if (path == null) {
            path = getIntent().getStringExtra("imageUrl");
        }
        if (path == null || !new File(path).exists()) {
            Toast.makeText(this, R.string.msg_share_missing, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        file = new File(path);
        // Glide plays a GIF and shows a still image alike.
        Glide.with(this).load(file).into((ImageView) findViewById(R.id.iv_share_image));
    }

    public void onShareClick(View view) {
        // Other apps get a content Uri with a read grant; a file Uri would be refused.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(isGif ? "image/gif" : "image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.title_share_image)));
    }
}
