/*
 * Reads and writes the app's settings, counters and gating flags as static get/set pairs. They all
 * use one SharedPreferences file, named by the app_name string resource and opened in private mode
 * 0. Every write uses commit, which writes synchronously on the calling thread, and its boolean
 * result is ignored. Most getters return a fixed default until their setter has run, so an absent
 * key and that default look the same to callers. A few methods combine values: the creation list
 * is a run of indexed keys plus a counter, offer timing uses one stored timestamp, and the
 * web-search and purchase checks compare counters with thresholds.
 */
package com.km.cutpaste.utimity;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.cutpaste.utim.R;
import com.km.cutpaste.yourcreation.YourCreationItem;
import com.km.userdata.UserData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PreferenceHelper {

    public static String RECENT_IMAGE_KEY = "RECENT_IMAGE";
    public static String RECENT_BACKGROUND_IMAGE_KEY = "RECENT_BACKGROUND_IMAGE";
    private static String AI_REAL_FREE_LAUNCH_KEY = "ai_real_free_launch";
    private static String AI_VIDEO_FREE_LAUNCH_KEY = "ai_video_free_launch";
    /**
     * Shared by incrementAppLaunchCount and getAppLaunchCount, so both see the same counter.
     */
    private static String LAUNCH_COUNT_KEY = "number_of_time_app_launch";
    private static String AI_SCREEN_LAUNCH_COUNT_KEY = "number_of_time_aiscreen_launch";
    private static String IAP_MODE_TYPE_KEY = "iap_mode_type";
    private static String USER_GIVEN_RATING_KEY = "user_given_rating";
    private static String USER_PERFORMED_PASTE_KEY = "user_performed_paste";
    private static String FACE_COPY_USAGE_KEY = "faceCopyUsage";

    /**
     * Each setter and getter pair repeats its key as a literal. Changing one side alone leaves the
     * other reading an absent key, and here isCutMagnifyEnabled would then fall back to true.
     */
    public static void setCutMagnifyEnabled(Context context, boolean isEnabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putBoolean("cut magnify enable", isEnabled).commit();
    }

    public static void setAdvanceMagnifyEnabled(Context context, boolean isEnabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putBoolean("advance selector_btn_edit magnify enable", isEnabled).commit();
    }

    public static boolean isCutMagnifyEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Defaults to true, so magnification is on until it is explicitly turned off.
        return sharedPreferences.getBoolean("cut magnify enable", true);
    }

    public static boolean isAdvanceMagnifyEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return sharedPreferences.getBoolean("advance selector_btn_edit magnify enable", true);
    }

    public static void setColor(Context context, int color) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Overwrites any earlier value, and getColor reads it back under the same key.
        sharedPreferences.edit().putInt("setColor", color).commit();
    }

    public static int getColor(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Returns -1 until a color is stored, so a color stored as -1 cannot be told apart from no
        // choice.
        return sharedPreferences.getInt("setColor", -1);
    }

    public static void setShadowColor(Context context, int color) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putInt("setShadowColor", color).commit();
    }

    public static int getShadowColor(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return sharedPreferences.getInt("setShadowColor", -1);
    }

    public static int getBGColorLine(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Uses the same -1 fallback as the other color getters, with its own key.
        return sharedPreferences.getInt("setBGColorLine", -1);
    }

    public static void setBGColorLine(Context context, int bgColor) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putInt("setBGColorLine", bgColor).commit();
    }

    public static int getBGColorEdit(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Unlike the other color getters, this falls back to a specific packed color value rather
        // than -1.
        return sharedPreferences.getInt("setBGColorEdit", -12303292);
    }

    public static void setBGColorEdit(Context context, int bgColor) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putInt("setBGColorEdit", bgColor).commit();
    }

    public static boolean isScreenHintsEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Defaults to true, so hints show until setScreenHintsEnabled(false) has been stored.
        return sharedPreferences.getBoolean("advance selector_btn_screen_hints enable", true);
    }

    public static void setScreenHintsEnabled(Context context, boolean isEnabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putBoolean("advance selector_btn_screen_hints enable", isEnabled).commit();
    }

    public static int getCutStyleIndex(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Returns 0 until set. The index is not range-checked here, so it must fit the caller's
        // style list.
        return sharedPreferences.getInt("cutStyleIndex", 0);
    }

    public static void setCutStyleIndex(Context context, int styleIndex) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putInt("cutStyleIndex", styleIndex).commit();
    }

    /**
     * Reads the stored count, adds one and writes it back. The first call on a fresh install
     * stores and returns 1, and the next returns 2. Returning the new value saves the caller a
     * second read.
     */
    public static int incrementAppLaunchCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        int count = sharedPreferences.getInt(LAUNCH_COUNT_KEY, 0) + 1;
        sharedPreferences.edit().putInt(LAUNCH_COUNT_KEY, count).commit();
        return count;
    }

    public static int getAppLaunchCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Returns 0 before incrementAppLaunchCount has ever run.
        return sharedPreferences.getInt(LAUNCH_COUNT_KEY, 0);
    }

    public static int getTextureColor(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Same -1 fallback as the other color getters.
        return sharedPreferences.getInt("texture_color", -1);
    }

    public static void setTextureColor(Context context, int textrueColor) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putInt("texture_color", textrueColor).commit();
    }

    public static int getAiScreenLaunchCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return sharedPreferences.getInt(AI_SCREEN_LAUNCH_COUNT_KEY, 0);
    }

    public static void setAiScreenLaunchCount(Context context, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Overwrites the count instead of adding, so callers pass the updated total.
        sharedPreferences.edit().putInt(AI_SCREEN_LAUNCH_COUNT_KEY, count).commit();
    }

    public static void setFirstTimeLaunch(Context context, boolean isFirstTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putBoolean("IsFirstTimeLaunch", isFirstTime).commit();
    }

    public static long getLastAiCutEnableDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Returns 0 until setLastAiCutEnableDate stores a time. Any elapsed-time check against now
        // therefore treats a fresh install as having enabled it at epoch zero.
        return sharedPreferences.getLong("last_ai_cut_enable_date", 0);
    }

    public static int getTotalAiCut(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Defaults to 3 when setTotalAiCut has never run.
        return sharedPreferences.getInt("total_ai_cut", 3);
    }

    /**
     * Appends a path under viewcreationkeyN, where N is the counter before the write. The counter
     * starts at 1, so the first path goes to viewcreationkey1 and totalcount becomes 2. Entry and
     * counter go out in one commit. The same path added twice is stored twice.
     */
    public static void addCreationPath(Context context, String path) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        int total = sharedPreferences.getInt("totalcount", 1);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("viewcreationkey" + total, path);
        editor.putInt("totalcount", total + 1);
        editor.commit();
    }

    public static ArrayList<YourCreationItem> getCreationPaths(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        int total = sharedPreferences.getInt("totalcount", 1);
        ArrayList<YourCreationItem> list = new ArrayList<>();
        // Scans indices 0 through total-1. Index 0 is never written by addCreationPath, so it
        // reads as null and is skipped. After three saves total is 4, and keys 1 to 3 yield the
        // entries.
        for (int i = 0; i < total; i = i + 1) {
            String path = sharedPreferences.getString("viewcreationkey" + i, null);
            // Entries whose file was deleted are dropped from the result but stay in preferences,
            // and the counter never shrinks.
            if (path != null && new File(path).exists()) {
                YourCreationItem item = new YourCreationItem("view", path);
                list.add(item);
            }
        }
        // Reverses index order so the most recently added path comes first.
        Collections.reverse(list);
        return list;
    }

    public static int getCreationCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Unlike addCreationPath and getCreationPaths, this falls back to 0. Once anything has
        // been saved it reports one more than the number of paths added, for example 4 after three
        // saves.
        return sharedPreferences.getInt("totalcount", 0);
    }

    /**
     * Returns false outright while the stored IAP mode is 12. Otherwise the result is true
     * whenever cutCount exceeds 20. If lastofferdate is more than a week old, or absent and read
     * as 0, it is reset to now and the first branch returns true; within the week the final
     * expression is true. For cutCount 20 or less the result is false and nothing is written.
     */
    public static boolean shouldShowOffer(Context context, int cutCount) {
        long currentTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        if (sharedPreferences.contains(IAP_MODE_TYPE_KEY) && sharedPreferences.getInt(IAP_MODE_TYPE_KEY, 0) == 12) {
            return false;
        }
        long lastOfferDate = sharedPreferences.getLong("lastofferdate", 0);
        // 7*24*60*60*1000 is 604,800,000 ms, which fits in an int, so the product does not
        // overflow before it is widened for the long comparison.
        if (cutCount > 20 && (currentTime - lastOfferDate) > (7 * 24 * 60 * 60 * 1000)) {
            sharedPreferences.edit().putLong("lastofferdate", currentTime).commit();
            return true;
        }
        return (cutCount > 20 && (currentTime - lastOfferDate) <= (7 * 24 * 60 * 60 * 1000));
    }

    /**
     * Shares lastofferdate with shouldShowOffer, so the five-minute window starts whenever that
     * method last reset the timestamp. With the key absent, the -1 fallback makes it return -1.
     * Example: stamped at T and now T+120,000 ms returns 180,000; past T+300,000 it returns -1.
     */
    public static long getOfferCooldownRemaining(Context context) {
        long currentTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        long timerStartTime = sharedPreferences.getLong("lastofferdate", -1);
        if (timerStartTime != -1 && (currentTime - timerStartTime) <= (5 * 60 * 1000)) {
            return timerStartTime + (5 * 60 * 1000) - currentTime;
        }
        return -1;
    }

    public static int getPlaceholderCount(Context context, int imageCount) {
        return 0;
    }

    public static int getAiOptionIndex(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return sharedPreferences.getInt("ai_option_index", 0);
    }

    public static int getExtraIdentifierCounter(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Returns 0 until setExtraIdentifierCounter has stored a value.
        return sharedPreferences.getInt("EXTRA_IDENTIFIER_COUNTER", 0);
    }

    public static void setExtraIdentifierCounter(Context context, int index) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putInt("EXTRA_IDENTIFIER_COUNTER", index).commit();
    }

    /**
     * Generic access to the same file: returns null when the key is absent. A caller-supplied key
     * can coincide with one of the named keys used by the other methods and read or overwrite that
     * value.
     */
    public static String getPreferenceString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return sharedPreferences.getString(key, null);
    }

    public static void setPreferenceString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putString(key, value).commit();
    }

    public static String getTextEffectName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Returns "Love" until a name has been stored.
        return sharedPreferences.getString("EXTRA_TEXT_EFFECT_NAME", "Love");
    }

    public static void setTextEffectName(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putString("EXTRA_TEXT_EFFECT_NAME", value).commit();
    }

    public static String getViewCreationPath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // A single stored path that is separate from the indexed creation list built by
        // addCreationPath. Returns null until set.
        return sharedPreferences.getString("EXTRA_VIEW_CREAION_PATH", null);
    }

    public static void setViewCreationPath(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putString("EXTRA_VIEW_CREAION_PATH", value).commit();
    }

    public static boolean isFirstTimeLaunch(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Defaults to true, so a fresh install reports a first launch until
        // setFirstTimeLaunch(false) is stored.
        return sharedPreferences.getBoolean("IsFirstTimeLaunch", true);
    }

    public static void setLastAiCutEnableDate(Context context, long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // The stored time is what getLastAiCutEnableDate returns. No unit is enforced here, so
        // callers must agree on one.
        sharedPreferences.edit().putLong("last_ai_cut_enable_date", time).commit();
    }

    public static void setAiCutEnabled(Context context, boolean isEnable) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Writes is_ai_cut_enable.
        sharedPreferences.edit().putBoolean("is_ai_cut_enable", isEnable).commit();
    }

    public static void setUpgradeNew(Context context, int showvalue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Read by shouldShowPurchase as the launch number from which the paywall shows. A value of
        // 0 or less disables that path.
        sharedPreferences.edit().putInt("upgrade_new", showvalue).commit();
    }

    public static void setForcedUpgradeNew(Context context, int showvalue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Any value above 0 makes shouldShowPurchase return true on every launch, whatever the
        // launch count.
        sharedPreferences.edit().putInt("forced_upgrade_new", showvalue).commit();
    }

    public static void setTotalAiCut(Context context, int totalAiCut) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putInt("total_ai_cut", totalAiCut).commit();
    }

    public static void setWatermarkEnabled(Context context, boolean status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putBoolean("is_watermark_enabled", status).commit();
    }

    public static boolean isWatermarkEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Off by default. When on, ImageSaveTask stamps a watermark on each image it saves.
        return sharedPreferences.getBoolean("is_watermark_enabled", false);
    }

    public static void setRatingEnabled(Context context, boolean status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putBoolean("is_rating_enabled", status).commit();
    }

    public static boolean isRatingEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Off by default, and independent of the stored rating style.
        return sharedPreferences.getBoolean("is_rating_enabled", false);
    }

    public static void setRatingStyle(Context context, String status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putString("set_rating_style", status).commit();
    }

    public static String getRatingStyle(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Returns null until a style string has been stored.
        return sharedPreferences.getString("set_rating_style", null);
    }

    public static void setSceneMaker(Context context, String status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putString("set_scene_maker", status).commit();
    }

    public static String getSceneMaker(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Returns null until set, so callers must handle a missing value.
        return sharedPreferences.getString("set_scene_maker", null);
    }

    public static void setAiCutTotalRealFree(Context context, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putInt("set_ai_cut_total_real_free", count).commit();
    }

    public static int getAiCutTotalRealFree(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Defaults to 0, while the video counterpart below defaults to 1.
        return sharedPreferences.getInt("set_ai_cut_total_real_free", 0);
    }

    public static void setAiCutVideoFree(Context context, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putInt("set_sai_cut_video_free", count).commit();
    }

    public static int getAiCutVideoFree(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Defaults to 1 until setAiCutVideoFree stores a count.
        return sharedPreferences.getInt("set_sai_cut_video_free", 1);
    }

    public static void setMemeMessage1(Context context, String message) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putString("set_meme_message_1", message).commit();
    }

    public static String getMemeMessage1(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // The fallback is read from resources on each call, so it follows the device language
        // until a message is stored.
        return sharedPreferences.getString("set_meme_message_1", context.getString(R.string.txt_default_meme_1));
    }

    public static void setMemeMessage2(Context context, String message) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putString("set_meme_message_2", message).commit();
    }

    public static String getMemeMessage2(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return sharedPreferences.getString("set_meme_message_2", context.getString(R.string.txt_default_meme_2));
    }

    public static boolean isBgPreviewEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Off by default.
        return sharedPreferences.getBoolean("BG_PREVIEW", false);
    }

    public static void setBgPreviewEnabled(Context context, boolean isEnabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putBoolean("BG_PREVIEW", isEnabled).commit();
    }

    public static void setRecentImage(Context context, String path) {
        // Builds the file name through getResources().getString, which gives the same name as
        // context.getString, so these keys live in the same file as every other key here.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0);
        sharedPreferences.edit().putString(RECENT_IMAGE_KEY, path).commit();
    }

    public static String getRecentImage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0);
        String recentImage = sharedPreferences.getString(RECENT_IMAGE_KEY, null);
        return recentImage;
    }

    public static void setPeopleSearch(Context context, String status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putString("set_people_search", status).commit();
    }

    public static String getPeopleSearch(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Returns null until set.
        return sharedPreferences.getString("set_people_search", null);
    }

    public static void setLastCollectionsDate(Context context, long status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putLong("last_collections_date", status).commit();
    }

    public static long getLastCollectionsDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Returns 0 until a date is stored.
        return sharedPreferences.getLong("last_collections_date", 0);
    }

    public static void incrementWebSearchLaunches(Context context) {
        // Reads through getWebSearchLaunches, then writes count+1 with a separate editor. The
        // first call stores 1.
        int newLaunches = getWebSearchLaunches(context) + 1;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putInt("web_search_launches", newLaunches).commit();
    }

    public static int getWebSearchLaunches(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return sharedPreferences.getInt("web_search_launches", 0);
    }

    public static boolean canShowWebSearch(Context context) {
        boolean canShowWebSearch = true;
        // The limit comes from the UserData object stored in ObjectFileStore's faceSwapFile. With
        // no object stored, the result stays true.
        UserData userData = (UserData) ObjectFileStore.readSerializableExternal(context, ObjectFileStore.faceSwapFile);
        if (userData != null) {
            // A searchTotal of -1 blocks the search outright, whatever the launch count.
            if (userData.getSearchTotal() == -1) {
                canShowWebSearch = false;
            } else {
                int webSearchLaunches = getWebSearchLaunches(context);
                // Stays false until the launch count reaches searchTotal. With searchTotal 3,
                // launches 0, 1 and 2 give false and 3 or more give true.
                if (webSearchLaunches < userData.getSearchTotal()) {
                    canShowWebSearch = false;
                }
            }
        }
        return canShowWebSearch;
    }

    public static void setIapTier(Context context, String status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putString("setIAPTier", status).commit();
    }

    public static String getIapTier(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Both tier getters default to "tier2" but use different keys, setIAPTier and settier.
        // Setting one does not change the other.
        return sharedPreferences.getString("setIAPTier", "tier2");
    }

    public static void setAppIntroFirstTimeLaunch(Context context, boolean isFirstTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putBoolean("IsAppIntroFirstTimeLaunch", isFirstTime).commit();
    }

    public static void setTier(Context context, String tier) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putString("settier", tier).commit();
    }

    public static String getTier(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return sharedPreferences.getString("settier", "tier2");
    }

    public static void setCountry(Context context, String country) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Stored under setcountry.
        sharedPreferences.edit().putString("setcountry", country).commit();
    }

    public static void setUnsplash(Context context, String unsplash) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putString("setunsplash", unsplash).commit();
    }

    public static String getUnsplash(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Returns null until set.
        return sharedPreferences.getString("setunsplash", null);
    }

    public static void setRecentBackgroundImage(Context context, String path) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0);
        sharedPreferences.edit().putString(RECENT_BACKGROUND_IMAGE_KEY, path).commit();
    }

    public static String getRecentBackgroundImage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), 0);
        String recentBgImage = sharedPreferences.getString(RECENT_BACKGROUND_IMAGE_KEY, null);
        // Returns null until setRecentBackgroundImage has stored a path.
        return recentBgImage;
    }

    public static int getFaceCopyUsage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Returns 0 until setFaceCopyUsage stores a total.
        return sharedPreferences.getInt(FACE_COPY_USAGE_KEY, 0);
    }

    public static void setFaceCopyUsage(Context context, int total) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putInt(FACE_COPY_USAGE_KEY, total).commit();
    }

    public static void setFirstTimeLaunchAi(Context context, boolean status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putBoolean("IsFirstTimeLaunchAI", status).commit();
    }

    public static boolean isFirstTimeLaunchAi(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Defaults to true and is independent of IsFirstTimeLaunch.
        return sharedPreferences.getBoolean("IsFirstTimeLaunchAI", true);
    }

    public static void setForceProspect(Context context, boolean status) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        sharedPreferences.edit().putBoolean("force_prospect", status).commit();
    }

    public static boolean isForceProspect(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Off by default.
        return sharedPreferences.getBoolean("force_prospect", false);
    }

    /**
     * The iap_mode_type that shouldShowOffer also reads; 0 until a value is stored. The launch
     * count is what the caller logs alongside it.
     */
    public static int getIapMode(Context context, int launchCount) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return sharedPreferences.getInt(IAP_MODE_TYPE_KEY, 0);
    }

    /**
     * Whether the paywall opens on this launch, from the launch-info values setUpgradeNew and
     * setForcedUpgradeNew store: a forced upgrade shows it on every launch, an upgrade value above
     * 0 shows it from that launch number on. With neither stored it stays shut.
     */
    public static boolean shouldShowPurchase(Context context, int launchCount) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        int showAtLaunch = sharedPreferences.getInt("upgrade_new", 0);
        // Example: with upgrade_new 5 and no forced value, launches 1 to 4 give false and launch 5
        // onward gives true. With forced_upgrade_new 1, even launch 1 gives true.
        return sharedPreferences.getInt("forced_upgrade_new", 0) > 0 || (showAtLaunch > 0 && launchCount >= showAtLaunch);
    }

    /**
     * Free AI-cut credits earned with reward videos; hasFreeUserCredit compares the used count
     * against it. 0 until stored.
     */
    public static int getRewardPoints(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return sharedPreferences.getInt("reward_points", 0);
    }

    public static void setRewardPoints(Context context, int points) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Overwrites the total rather than adding to it, so callers pass the new total.
        sharedPreferences.edit().putInt("reward_points", points).commit();
    }

    public static void setUsedPoints(Context context, int points) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Stored under used_points and overwritten on each call.
        sharedPreferences.edit().putInt("used_points", points).commit();
    }

    /**
     * The folder the user chose for saved images, or null when none is chosen, in which case
     * ImageUtils.getSaveDirectory picks a camera folder.
     */
    public static String getSaveFolderPath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return sharedPreferences.getString("save_folder_path", null);
    }

    /**
     * Stores the folder SettingScreen chose for saved images; null goes back to the automatic
     * choice.
     */
    public static void setSaveFolderPath(Context context, String path) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Passing null to putString acts like removing the key, so the getter then falls back to
        // null.
        sharedPreferences.edit().putString("save_folder_path", path).commit();
    }

    /**
     * Recently picked backgrounds, newest first, joined by "!!##" by the gallery; null when empty.
     */
    public static String getBackgroundPaths(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return sharedPreferences.getString("background_paths", null);
    }

    public static void setBackgroundPaths(Context context, String paths) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Stores the joined string as given. Splitting and ordering are left to the caller.
        sharedPreferences.edit().putString("background_paths", paths).commit();
    }

    /**
     * Recently picked face-swap photos, newest first, joined by "#@" by the gallery; null when
     * empty.
     */
    public static String getFaceSwapPaths(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return sharedPreferences.getString("face_swap_paths", null);
    }

    public static void setFaceSwapPaths(Context context, String paths) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        // Stores the joined string as given. Splitting and ordering are left to the caller.
        sharedPreferences.edit().putString("face_swap_paths", paths).commit();
    }
}
