/*
 * Serves sticker packs read from a contents.json file through a read-only content provider:
 * metadata cursors for all packs or for one pack, a sticker list per pack, and file descriptors
 * for single image files. onCreate stores the instance statically and calls rebuildUriMatcher,
 * which runs only while the storage write permission is granted. When it runs, it drops the cached
 * packs, reloads them and registers one file route per tray image and per sticker image. Pack data
 * is loaded lazily by getStickerPacks and kept in stickerPacks until the next rebuild. Insert,
 * update and delete all throw.
 */
package com.km.cutpaste.cutstickers.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.cutstickers.bean.Sticker;
import com.km.cutpaste.cutstickers.bean.StickerPack;
import com.km.cutpaste.cutstickers.util.ContentFileParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerContentProvides extends ContentProvider {
    /**
     * Set by onCreate and null before that, so getInstance callers must handle null.
     */
    static StickerContentProvides instance;
    /**
     * Its authority is the same string registered in rebuildUriMatcher, so this URI matches code 1
     * once routes exist.
     */
    public static Uri contentUri =
            new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority("com.km.cutpaste.cutstickers.provider.StickerContentProvides")
                    .appendPath("metadata")
                    .build();
    /**
     * Static and replaced whole on each rebuild. Codes: 1 all packs, 2 one pack, 3 stickers of a
     * pack, 4 sticker image, 5 tray image.
     */
    private static UriMatcher uriMatcher;
    private static final String logTag = "StickerContentProvider";
    /**
     * Null means not loaded yet, or the file was missing or unreadable; getStickerPacks tries
     * loading again on every call while it is null.
     */
    private List<StickerPack> stickerPacks;

    public static StickerContentProvides getInstance() {
        return instance;
    }

    static {
        // Starts empty, so match returns NO_MATCH for every URI until rebuildUriMatcher registers
        // routes.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public boolean onCreate() {
        instance = this;
        rebuildUriMatcher();

        // Reports success even when the matcher stayed empty because the permission was missing.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String notUsedSelection, String[] notUsedSelectionArgs, String notUsedSortOrder) {

        // Selection, selection arguments and sort order are ignored; the route code alone picks
        // the result.
        switch (uriMatcher.match(uri)) {
            case 1:
                return queryAllPacks(uri);
            case 2:
                return queryPackByIdentifier(uri);
            case 3:
                return queryStickers(uri);
            default:
                // Also reached for NO_MATCH, for example any URI while the matcher has no routes.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String notUsedMode) throws FileNotFoundException {
        int code = uriMatcher.match(uri);

        // Codes 4 and 5 are registered only for exact file names from loaded packs, so any other
        // file name gets null here.
        if (code == 4 || code == 5) {
            List<String> pathSegments = uri.getPathSegments();
            String assetName = pathSegments.get(pathSegments.size() - 1);
            String identifier = pathSegments.get(pathSegments.size() - 2);

            // The path is the pack's own folder under stickerPackDir, for example
            // stickerPackDir/pack1/tray.png.
            String filePath = EditorConfig.stickerPackDir + File.separator + identifier + File.separator + assetName;
            File file = new File(filePath);
            // Throws FileNotFoundException if the file is absent, even though its route matched.
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // Offset 0 and the full length expose the whole file.
            return new AssetFileDescriptor(pfd, 0, file.length());
        } else {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Uses the same codes as query: sticker images (4) are WebP and tray images (5) are PNG.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.com.km.cutpaste.cutstickers.provider.StickerContentProvides.metadata";
            case 2:
                return "vnd.android.cursor.item/vnd.com.km.cutpaste.cutstickers.provider.StickerContentProvides.metadata";
            case 3:
                return "vnd.android.cursor.dir/vnd.com.km.cutpaste.cutstickers.provider.StickerContentProvides.stickers";
            case 4:
                return "image/webp";
            case 5:
                return "image/png";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Synchronized, so two parses of the file never overlap.
     */
    private synchronized void loadPacksFromFile(Context context) {
        try {
            String packsPath = EditorConfig.contentFileDir;
            final File file = new File(packsPath);
            // Creates the content directory if it is missing; the result is not checked.
            file.mkdirs();
            final File stickerFile = new File(file, "contents.json");
            // A missing contents.json leaves stickerPacks unchanged, which is null on the first
            // load.
            if (stickerFile.exists()) {
                InputStream inputStream = new FileInputStream(stickerFile);
                stickerPacks = ContentFileParser.parseStickerPackList(inputStream);
            }
        } catch (final IOException | IllegalStateException e) {
            // Read or parse errors are logged and reported, and stickerPacks stays as it was, so a
            // later call tries again.
            Log.v(logTag, "Reading file failed", e);
            Crashlytics.logException(e);
        }
    }

    /**
     * May still return null after loading when the file is absent or unreadable, so callers check
     * for null.
     */
    public List<StickerPack> getStickerPacks() {
        if (stickerPacks == null) {
            loadPacksFromFile(getContext());
        }
        return stickerPacks;
    }

    /**
     * One row per pack, in the order the parser returned them.
     */
    private Cursor queryAllPacks(Uri uri) {
        List<StickerPack> packs = getStickerPacks();
        return buildPackCursor(uri, packs);
    }

    /**
     * A missing identifier, or no contents file, yields an empty cursor rather than null.
     */
    private Cursor queryPackByIdentifier(Uri uri) {
        List<StickerPack> packs = getStickerPacks();
        // The identifier is the last segment of metadata/<identifier>.
        String identifier = uri.getLastPathSegment();

        // A null pack list becomes an empty list, so the loop runs zero times.
        for (StickerPack pack : packs != null ? packs : Collections.<StickerPack>emptyList()) {
            if (identifier.equals(pack.identifier)) {
                // The first pack with a matching identifier wins; later duplicates are ignored.
                return buildPackCursor(uri, Collections.singletonList(pack));
            }
        }
        return buildPackCursor(uri, new ArrayList<>());
    }

    /**
     * Column order must line up with the add calls below, because RowBuilder.add fills columns
     * from left to right.
     */
    private Cursor buildPackCursor(Uri uri, List<StickerPack> packs) {
        MatrixCursor cursor =
                new MatrixCursor(
                        new String[]{
                                "sticker_pack_identifier",
                                "sticker_pack_name",
                                "sticker_pack_publisher",
                                "sticker_pack_icon",
                                "android_play_store_link",
                                "ios_app_download_link",
                                "sticker_pack_publisher_email",
                                "sticker_pack_publisher_website",
                                "sticker_pack_privacy_policy_website",
                                "sticker_pack_license_agreement_website"
                        });

        if (packs != null) {
            for (StickerPack pack : packs) {

                MatrixCursor.RowBuilder builder = cursor.newRow();

                builder.add(pack.identifier);
                builder.add(pack.name);
                builder.add(pack.publisher);
                // The tray image file name fills the sticker_pack_icon column.
                builder.add(pack.tray_image_file);
                builder.add(pack.androidPlayStoreLink);
                builder.add(pack.iosAppStoreLink);
                builder.add(pack.publisher_email);
                builder.add(pack.publisher_website);
                builder.add(pack.privacy_policy_website);
                builder.add(pack.license_agreement_website);
            }
            // Set only for a non-null list; with null the cursor is empty and has no notification
            // URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Emojis are joined with commas, so ["a","b"] becomes "a,b". An unknown identifier, or no
     * contents file, gives an empty cursor.
     */
    private Cursor queryStickers(Uri uri) {
        String identifier = uri.getLastPathSegment();
        // Declared as Cursor, so rows are added through a cast to MatrixCursor.
        Cursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});

        List<StickerPack> packs = getStickerPacks();

        for (StickerPack pack : packs != null ? packs : Collections.<StickerPack>emptyList()) {
            // There is no break, so every pack with a matching identifier adds its stickers.
            if (identifier.equals(pack.identifier)) {
                for (Sticker sticker : pack.getStickers()) {
                    ((MatrixCursor) cursor).addRow(new Object[]{sticker.image_file, TextUtils.join(",", sticker.emojis)});
                }
            }
        }

        // Set even when no rows were added.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * The provider is read-only, so every write operation throws.
     */
    @Override
    public int delete(Uri uri, String s, String[] strings) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String s, String[] as) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Defers to the base ContentProvider, which throws FileNotFoundException; image files are
     * served by openAssetFile instead.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return super.openFile(uri, mode);
    }

    /**
     * Without the write-storage permission nothing changes: the old matcher and cached packs stay
     * as they were.
     */
    public void rebuildUriMatcher() {
        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED) {
            // Clearing before nulling also empties the list for anyone still holding the reference
            // that getStickerPacks returned.
            if (stickerPacks != null) {
                stickerPacks.clear();
            }
            // Nulling forces getStickerPacks below to read contents.json again.
            stickerPacks = null;
            // A fresh matcher drops the routes of packs that are no longer in the file.
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            "com.km.cutpaste.cutstickers.provider.StickerContentProvides".startsWith(getContext().getPackageName());
            uriMatcher.addURI("com.km.cutpaste.cutstickers.provider.StickerContentProvides", "metadata", 1);
            uriMatcher.addURI("com.km.cutpaste.cutstickers.provider.StickerContentProvides", "metadata/*", 2);
            uriMatcher.addURI("com.km.cutpaste.cutstickers.provider.StickerContentProvides", "stickers/*", 3);

            List<StickerPack> packs = getStickerPacks();
            if (packs != null) {
                for (StickerPack pack : packs) {
                    // Each tray image gets an exact route with code 5, for example
                    // stickers_asset/pack1/tray.png.
                    uriMatcher.addURI("com.km.cutpaste.cutstickers.provider.StickerContentProvides", "stickers_asset/" + pack.identifier + "/" + pack.tray_image_file, 5);
                    for (Sticker sticker : pack.getStickers()) {
                        // Each sticker image gets code 4; openAssetFile later rebuilds the disk
                        // path from these same two segments.
                        uriMatcher.addURI("com.km.cutpaste.cutstickers.provider.StickerContentProvides", "stickers_asset/" + pack.identifier + "/" + sticker.image_file, 4);
                    }
                }
            }
            // Sent only when packs loaded; the extra carries the pack count, for example 3 for
            // three packs.
            if (stickerPacks != null) {
                Intent intent = new Intent("MATCHER_URIS_ADDED_BROADCAST_TAG");
                intent.putExtra("MATCHER_URIS_ADDED_BROADCAST_NUMBER_OF_PACKS", getStickerPacks().size());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        }
    }
}
