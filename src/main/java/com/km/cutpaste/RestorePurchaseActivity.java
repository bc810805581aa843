package com.km.cutpaste;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.utim.R;

/**
 * Opened when a restore found no purchase on the user's Play account. Like the paywall it buys
 * nothing: it returns RESULT_OK with the chosen action in the "purcaseType" extra (restore again,
 * or the free trial), or RESULT_CANCELED when closed.
 */
public class RestorePurchaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_purchase);
    }

    public void onClickRestore(View view) {
        finishWith("cutpaste.restore");
    }

    public void onClickFreeTrial(View view) {
        finishWith("cutpaste.freetrail");
    }

    public void onClickClose(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishWith(String purchaseType) {
        Intent intent = new Intent();
        intent.putExtra("purcaseType", purchaseType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
