package com.km.cutpaste.cutstickers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.km.cutpaste.cutstickers.bean.Sticker;
import com.km.cutpaste.cutstickers.bean.StickerPack;
import com.km.cutpaste.cutstickers.provider.StickerContentProvides;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class StickerPackLoader {

    private static final String TAG = "a";

    public static ArrayList<StickerPack> loadStickerPacks(Context context) {
        Cursor cursor = context.getContentResolver().query(StickerContentProvides.contentUri, null, null, null, null);
        if (cursor == null) {
            throw new IllegalStateException("could not fetch from content provider, com.km.cutpaste.cutstickers.provider.StickerContentProvides");
        }
        HashSet<String> identifiers = new HashSet<>();
        ArrayList<StickerPack> stickerPacks;
        try {
            stickerPacks = readPacks(cursor);
        } finally {
            // The cursor is closed even when readPacks throws on a missing column.
            cursor.close();
        }
        for (StickerPack pack : stickerPacks) {
            // Identifiers are checked in list order; for identifiers A, B, A the exception is
            // thrown on the second A.
            if (identifiers.contains(pack.identifier)) {
                throw new IllegalStateException("sticker pack identifiers should be unique, there are more than one pack with identifier:" + pack.identifier);
            } else {
                identifiers.add(pack.identifier);
            }
        }
        if (stickerPacks.isEmpty()) {
            throw new IllegalStateException("There should be at least one sticker pack in the app");
        }
        for (StickerPack stickerPack : stickerPacks) {
            // Stickers are attached before validation, so the validator receives the complete
            // pack.
            List<Sticker> stickers = loadStickers(context, stickerPack);
            stickerPack.setStickers(stickers);
            StickerPackValidator.validate(context, stickerPack);
        }
        return stickerPacks;
    }

    /**
     * Reads each asset fully only to learn its size. A null result means readAssetBytes failed,
     * and it becomes an IllegalArgumentException that the catch rethrows as IllegalStateException
     * with the pack and sticker names. An empty asset throws IllegalStateException directly, which
     * this catch does not intercept.
     */
    private static List<Sticker> loadStickers(Context c, StickerPack stickerPack) {
        List<Sticker> stickers = readStickers(stickerPack.identifier, c.getContentResolver());

        for (Sticker st : stickers) {
            try {
                byte[] bytes = readAssetBytes(stickerPack.identifier, st.image_file, c.getContentResolver());
                if (bytes == null) {
                    throw new IllegalArgumentException("cannot read sticker asset: " + st.image_file);
                }
                if (bytes.length > 0) {
                    st.setSize(bytes.length);
                } else {
                    throw new IllegalStateException("Asset file is empty, " + "pack: " + stickerPack.name + ", sticker: " + st.image_file);
                }

            } catch (IllegalArgumentException e) {
                Log.v(TAG, "Asset file doesn't exist. " + "pack: " + stickerPack.name + ", sticker: " + st.image_file, e);
                com.crashlytics.android.Crashlytics.logException(e);
                throw new IllegalStateException("Asset file doesn't exist. " + "pack: " + stickerPack.name + ", sticker: " + st.image_file, e);
            }
        }
        return stickers;
    }

    @NonNull
    private static ArrayList<StickerPack> readPacks(@NonNull Cursor cursor) {
        ArrayList<StickerPack> allStickerPacks = new ArrayList<>();
        StickerPack stickerPack;
        // Reads the first row before testing moveToNext; a cursor with no rows yields an empty
        // list.
        if (!cursor.moveToFirst()) {
            return allStickerPacks;
        }
        do {
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider lacks a
            // column; the caller's finally still closes the cursor.
            String identifier = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name"));
            String publisher = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher"));
            String icon = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_icon"));
            String android_play_store_link = cursor.getString(cursor.getColumnIndexOrThrow("android_play_store_link"));
            String ios_app_download_link = cursor.getString(cursor.getColumnIndexOrThrow("ios_app_download_link"));
            String publisherEmail = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_email"));
            String publisherWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_website"));
            String privacyPolicyWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_privacy_policy_website"));
            String licenseAgreementWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_license_agreement_website"));
            stickerPack = new StickerPack(identifier, name, publisher, icon, publisherEmail, publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite);
            // The two store links are set separately because the constructor does not take them.
            stickerPack.setAndroidPlayStoreLink(android_play_store_link);
            stickerPack.setIosAppStoreLink(ios_app_download_link);
            allStickerPacks.add(stickerPack);
        } while (cursor.moveToNext());
        return allStickerPacks;
    }

    @NonNull
    private static List<Sticker> readStickers(@NonNull String identifier, @NonNull ContentResolver contentResolver) {
        // The projection limits the result to file name and emoji; a null or empty cursor yields
        // an empty list.
        Cursor cursor = contentResolver.query(stickersUri(identifier), new String[]{"sticker_file_name", "sticker_emoji"}, null, null, null);
        List<Sticker> stickers = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name"));
                String emojiString = cursor.getString(cursor.getColumnIndexOrThrow("sticker_emoji"));
                // The emoji column is split on commas, so "a,b" becomes two entries; the list from
                // Arrays.asList is fixed-size.
                List<String> emojis = Arrays.asList(emojiString.split(","));
                Sticker sticker = new Sticker(fileName, emojis);
                stickers.add(sticker);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        return stickers;
    }

    /**
     * Copies the asset stream into memory in 16384-byte chunks; a 40000-byte asset is read as
     * 16384, 16384 and 7232 bytes. Any exception, including a null stream, is logged and reported,
     * and the method returns null.
     */
    public static byte[] readAssetBytes(@NonNull String identifier, @NonNull String name, @NonNull ContentResolver contentResolver) {
        try {
            Uri uri = stickerAssetUri(identifier, name);
            InputStream stickerInputStream = contentResolver.openInputStream(uri);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (stickerInputStream == null) {
                throw new IOException("cannot read sticker asset:" + identifier + "/" + name);
            }

            byte[] data = new byte[16384];
            int nRead;
            try {
                while ((nRead = stickerInputStream.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }
            } finally {
                // Closes the stream whether or not a read throws.
                stickerInputStream.close();
            }
            return buffer.toByteArray();
        } catch (Exception e) {
            Log.v(TAG, "fetchStickerAsset failed", e);
            com.crashlytics.android.Crashlytics.logException(e);
            return null;
        }
    }

    @NonNull
    private static Uri stickersUri(@NonNull String identifier) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.km.cutpaste.cutstickers.provider.StickerContentProvides")
                .appendPath("stickers")
                .appendPath(identifier)
                .build();
    }

    @NonNull
    public static Uri stickerAssetUri(@NonNull String identifier, @NonNull String assetName) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.km.cutpaste.cutstickers.provider.StickerContentProvides")
                .appendPath("stickers_asset")
                .appendPath(identifier)
                .appendPath(assetName).build();
    }
}
