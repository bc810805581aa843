package com.km.cutpaste.cutstickers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.km.cutpaste.cutstickers.bean.Sticker;
import com.km.cutpaste.cutstickers.bean.StickerPack;
import com.km.cutpaste.cutstickers.config.StickerLimits;

import java.util.List;

/**
 * Checks a pack, as read back through the provider, against the rules of the sticker app that
 * will import it: an id, a name and a publisher, a sticker count within StickerLimits, a 96x96
 * PNG tray and 512x512 WEBP stickers with one to three emojis each.
 */
public class StickerPackValidator {

    public static void validate(Context context, StickerPack stickerPack) throws IllegalStateException {
        if (TextUtils.isEmpty(stickerPack.identifier)) {
            throw new IllegalStateException("sticker pack identifier is empty");
        }
        if (TextUtils.isEmpty(stickerPack.name)) {
            throw new IllegalStateException("sticker pack name is empty, sticker pack identifier:" + stickerPack.identifier);
        }
        if (TextUtils.isEmpty(stickerPack.publisher)) {
            throw new IllegalStateException("sticker pack publisher is empty, sticker pack identifier:" + stickerPack.identifier);
        }
        List<Sticker> stickers = stickerPack.getStickers();
        int count = stickers == null ? 0 : stickers.size();
        if (count < StickerLimits.minStickersPerPack || count > StickerLimits.maxStickersPerPack) {
            throw new IllegalStateException("sticker pack sticker count should be between " + StickerLimits.minStickersPerPack
                    + " to " + StickerLimits.maxStickersPerPack + " inclusive, it currently has " + count
                    + ", sticker pack identifier:" + stickerPack.identifier);
        }
        checkImage(context, stickerPack, stickerPack.tray_image_file, ".png", 96);
        for (Sticker sticker : stickers) {
            if (sticker.emojis == null || sticker.emojis.isEmpty() || sticker.emojis.size() > 3) {
                throw new IllegalStateException("a sticker needs one to three emojis, sticker pack identifier:"
                        + stickerPack.identifier + ", filename:" + sticker.image_file);
            }
            checkImage(context, stickerPack, sticker.image_file, ".webp", 512);
        }
    }

    /**
     * Reads the file through the provider, as the sticker app does, and checks its type and that
     * it decodes to a side x side image.
     */
    private static void checkImage(Context context, StickerPack stickerPack, String fileName, String extension, int side) {
        if (TextUtils.isEmpty(fileName) || !fileName.toLowerCase().endsWith(extension)) {
            throw new IllegalStateException("image should be a " + extension + " file, sticker pack identifier:"
                    + stickerPack.identifier + ", filename:" + fileName);
        }
        byte[] bytes = StickerPackLoader.readAssetBytes(stickerPack.identifier, fileName, context.getContentResolver());
        if (bytes == null || bytes.length == 0) {
            throw new IllegalStateException("cannot read image, sticker pack identifier:" + stickerPack.identifier + ", filename:" + fileName);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (options.outWidth != side || options.outHeight != side) {
            throw new IllegalStateException("image should be " + side + "x" + side + ", it is " + options.outWidth + "x"
                    + options.outHeight + ", sticker pack identifier:" + stickerPack.identifier + ", filename:" + fileName);
        }
    }
}
