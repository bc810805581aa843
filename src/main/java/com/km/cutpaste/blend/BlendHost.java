package com.km.cutpaste.blend;

/**
 * Marks the activity that hosts ExposureFragment. The fragment casts its activity to this type
 * when it builds its views, so only a double exposure screen can host it; it asks the host for
 * nothing through it.
 */
public interface BlendHost {
}
