/*
 * Undo/redo history for bitmaps, kept as file paths in two lists while the bitmaps are handed to
 * an ImageLoader by path. push saves a new state under a timestamped .png path on external storage
 * and clears redo; undo and redo move the newest path between the lists and load the bitmap the
 * new top points at. clear deletes the files in both lists and clears the loader's cache.
 */
package com.km.cutpaste.utimity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageHistory {
    private static final String TAG = "b";
    ImageLoader bitmapStore;

    private List<File> redoStack = new ArrayList<>();
    private List<File> undoStack = new ArrayList<>();

    public ImageHistory(Context context) {
        bitmapStore = new ImageLoader(context);
    }

    public void push(Bitmap bitmap) {
        String baseUri = Environment.getExternalStorageDirectory().toString();

        String uri = baseUri + File.separatorChar + System.currentTimeMillis() + ".png";
        redoStack.clear();
        // Checking before the add caps the undo list at four entries: at four, the oldest is
        // removed and the new one brings it back to four.
        if (undoStack.size() > 3) {
            // drop the oldest entry
            bitmapStore.removeBitmap(undoStack.get(0).getPath());
            undoStack.remove(0);
        }
        bitmapStore.putBitmap(uri, bitmap);
        undoStack.add(new File(uri));

    }

    public Bitmap undo() {
        if (undoStack.isEmpty()) {
            return null;
        }
        // The last remaining entry is never moved to redo, so undo on a single state returns that
        // state again and canUndo stays true.
        if (undoStack.size() > 1) {
            redoStack.add(undoStack.get(undoStack.size() - 1));
            undoStack.remove(undoStack.size() - 1);
            return bitmapStore.getBitmap(undoStack.get(undoStack.size() - 1).getPath());
        } else {
            return bitmapStore.getBitmap(undoStack.get(0).getPath());
        }

    }

    public Bitmap redo() {
        if (undoStack.isEmpty()) {
            return null;
        }
        // With nothing to redo, the current top state is returned unchanged.
        if (redoStack.size() > 0) {
            undoStack.add(redoStack.get(redoStack.size() - 1));
            redoStack.remove(redoStack.size() - 1);
            return bitmapStore.getBitmap(undoStack.get(undoStack.size() - 1).getPath());
        } else {
            return bitmapStore.getBitmap(undoStack.get(undoStack.size() - 1).getPath());
        }
    }

    public boolean canRedo() {
        return redoStack.size() > 0;
    }
    public boolean canUndo() {
        return undoStack.size() > 0;
    }

    public void clear(Context context) {
        for (int i = 0; i < redoStack.size(); i++) {
            redoStack.get(i).delete();
        }
        for (int i = 0; i < undoStack.size(); i++) {
            undoStack.get(i).delete();
        }
        redoStack.clear();
        undoStack.clear();
        // Clear memory cache
        bitmapStore.clearCache();
    }
}
