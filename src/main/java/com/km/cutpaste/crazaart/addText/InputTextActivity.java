/*
 * Lets the user type sticker text, pre-filled from the "content" extra with the cursor at the end.
 * Done returns non-empty text under the same "content" key with RESULT_OK. An empty field is
 * refused with a toast. Cancel and back return no result.
 */
package com.km.cutpaste.crazaart.addText;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.dexati.adclient.AdManager;
import com.km.cutpaste.utim.R;

public class InputTextActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, so vector drawables referenced from resources can load
        // through AppCompat before any instance is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_input_text);
        editText = findViewById(R.id.edittext_content);

        Intent intent = getIntent();
        if (intent != null) {
            editText.setText(intent.getStringExtra("content"));
            // Moves the cursor to the end of the pre-filled text.
            editText.setSelection(editText.getText().length());
        }
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd((Context) this);
        }
    }

    @Override
    public void onBackPressed() {
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd((Context) this);
        }
        super.onBackPressed();
    }

    /**
     * Goes through onBackPressed without setting a result, so the caller sees a cancelled result
     * and keeps its text.
     */
    public void onClickCancel(View view) {
        onBackPressed();
    }

    public void onClickDone(View view) {
        // Only a completely empty field is rejected; text made of spaces still counts as non-empty
        // and is returned.
        if (!editText.getText().toString().isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("content", editText.getText().toString());
            setResult(RESULT_OK, intent);
            if (AdManager.shouldShowAd(getApplication())) {
                AdManager.showAd((Context) this);
            }
            finish();
        } else {
            Toast.makeText(this, R.string.please_write_something, Toast.LENGTH_SHORT).show();
        }
    }
}
