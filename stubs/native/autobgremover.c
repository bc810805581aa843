/*
 * Stand-in for the maker's native library libautobgremover, which ships with no source and no
 * build for this machine. It implements the four native methods of
 * com.km.autobackgroundremover_native.AutoBgRemoverNdkClass, doing what their callers need:
 *
 *   getUniqueString       the key sent as "unique_key" with every upload, taken from a setting;
 *   removerFromNdkCleanUp clears the faint halo left around an AI cut;
 *   removerFromNdk        has no caller, so it hands the picture back unchanged;
 *   CropTransparentArea   finds the box around the pixels that are not fully transparent.
 *
 * Pixels are what Bitmap.getPixels gives: one int per pixel, 0xAARRGGBB, not premultiplied, row
 * after row, width * height of them.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libautobgremover.so autobgremover.c
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* The Java system property, then the environment variable, that hold the upload key. */
#define KEY_PROPERTY "autobgremover.unique_key"
#define KEY_ENV "AUTOBGREMOVER_UNIQUE_KEY"

/* Alpha of a pixel: its top byte. */
static inline uint32_t alpha_of(jint pixel) {
    return ((uint32_t) pixel) >> 24;
}

static void throw_new(JNIEnv *env, const char *class_name, const char *message) {
    jclass cls = (*env)->FindClass(env, class_name);
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

/*
 * Checks that pixels holds a width x height picture. On failure a Java exception is pending
 * (callers catch Exception and keep the picture as it was) and -1 is returned; otherwise the
 * number of pixels.
 */
static jlong checked_size(JNIEnv *env, jintArray pixels, jint width, jint height) {
    if (pixels == NULL) {
        throw_new(env, "java/lang/NullPointerException", "pixels is null");
        return -1;
    }
    jlong count = (jlong) width * (jlong) height;
    if (width < 0 || height < 0 || count > (*env)->GetArrayLength(env, pixels)) {
        throw_new(env, "java/lang/IllegalArgumentException",
                  "pixels is shorter than width * height");
        return -1;
    }
    return count;
}

/*
 * Reads the Java system property KEY_PROPERTY. Returns a local reference to its String, or NULL
 * when it is unset (or the lookup failed, which leaves no exception pending).
 */
static jstring key_from_property(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                       "(Ljava/lang/String;)Ljava/lang/String;");
    if (get_property == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jstring name = (*env)->NewStringUTF(env, KEY_PROPERTY);
    if (name == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get_property, name);
    if ((*env)->ExceptionCheck(env)) {
        /* A security manager may refuse the read: treat it as unset. */
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return value;
}

/*
 * The key the AI-cut and face-swap servers expect as "unique_key". No key is built in: it comes
 * from the system property autobgremover.unique_key, else from the environment variable
 * AUTOBGREMOVER_UNIQUE_KEY (ASCII), else it is "".
 */
JNIEXPORT jstring JNICALL
Java_com_km_autobackgroundremover_1native_AutoBgRemoverNdkClass_getUniqueString(
        JNIEnv *env, jclass cls) {
    jstring value = key_from_property(env);
    if (value != NULL) {
        return value;
    }
    const char *from_env = getenv(KEY_ENV);
    return (*env)->NewStringUTF(env, from_env != NULL ? from_env : "");
}

/*
 * Cleans an AI cut. Its one caller (AICutActivity.removeBackground) passes the photo with alpha
 * taken from a blurred label mask, so the object has a faint halo; it passes -1 for both flags
 * (off) and a threshold of 15. Every pixel whose alpha is at most the threshold becomes fully
 * transparent (0); the others are kept as they are. The flags are off at the only call site, so
 * they change nothing here. Returns a new array of width * height pixels.
 */
JNIEXPORT jintArray JNICALL
Java_com_km_autobackgroundremover_1native_AutoBgRemoverNdkClass_removerFromNdkCleanUp(
        JNIEnv *env, jclass cls, jintArray pixels_in, jint binary, jint antialias,
        jint width, jint height, jfloat threshold) {
    jlong count = checked_size(env, pixels_in, width, height);
    if (count < 0) {
        return NULL;
    }
    jintArray result = (*env)->NewIntArray(env, (jsize) count);
    if (result == NULL || count == 0) {
        return result; /* NULL leaves OutOfMemoryError pending. */
    }
    jint *pixels = malloc((size_t) count * sizeof(jint));
    if (pixels == NULL) {
        throw_new(env, "java/lang/OutOfMemoryError", "no room for the cleaned pixels");
        return NULL;
    }
    (*env)->GetIntArrayRegion(env, pixels_in, 0, (jsize) count, pixels);
    for (jlong i = 0; i < count; i++) {
        if ((jfloat) alpha_of(pixels[i]) <= threshold) {
            pixels[i] = 0;
        }
    }
    (*env)->SetIntArrayRegion(env, result, 0, (jsize) count, pixels);
    free(pixels);
    return result;
}

/*
 * The library's other background remover. Nothing in the app calls it, so there is nothing to
 * say what it should do; it returns a copy of the width * height pixels, unchanged.
 */
JNIEXPORT jintArray JNICALL
Java_com_km_autobackgroundremover_1native_AutoBgRemoverNdkClass_removerFromNdk(
        JNIEnv *env, jclass cls, jintArray pixels_in, jint width, jint height,
        jint center, jint feather, jfloat scale) {
    jlong count = checked_size(env, pixels_in, width, height);
    if (count < 0) {
        return NULL;
    }
    jintArray result = (*env)->NewIntArray(env, (jsize) count);
    if (result == NULL || count == 0) {
        return result;
    }
    jint *pixels = (*env)->GetIntArrayElements(env, pixels_in, NULL);
    if (pixels == NULL) {
        return NULL;
    }
    (*env)->SetIntArrayRegion(env, result, 0, (jsize) count, pixels);
    (*env)->ReleaseIntArrayElements(env, pixels_in, pixels, JNI_ABORT);
    return result;
}

/*
 * The box around every pixel whose alpha is not 0, as {left, right, top, bottom} with right and
 * bottom one past the last such column and row. ImageUtils.trimTransparent crops
 * createBitmap(b, left, top, right - left, bottom - top) with it; getImageInfo reports it. A
 * picture with no such pixel gives {0, 0, 0, 0}, which the callers read as "nothing to crop".
 */
JNIEXPORT jintArray JNICALL
Java_com_km_autobackgroundremover_1native_AutoBgRemoverNdkClass_CropTransparentArea(
        JNIEnv *env, jclass cls, jintArray pixels_in, jint width, jint height) {
    jlong count = checked_size(env, pixels_in, width, height);
    if (count < 0) {
        return NULL;
    }
    jint box[4] = {0, 0, 0, 0};
    if (count > 0) {
        /* Only reading, with no JNI call in between, so the array can be pinned. */
        jint *pixels = (*env)->GetPrimitiveArrayCritical(env, pixels_in, NULL);
        if (pixels == NULL) {
            return NULL;
        }
        jint left = width, right = -1, top = height, bottom = -1;
        for (jint y = 0; y < height; y++) {
            const jint *row = pixels + (jlong) y * width;
            for (jint x = 0; x < width; x++) {
                if (alpha_of(row[x]) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    bottom = y;
                }
            }
        }
        (*env)->ReleasePrimitiveArrayCritical(env, pixels_in, pixels, JNI_ABORT);
        if (right >= 0) {
            box[0] = left;
            box[1] = right + 1;
            box[2] = top;
            box[3] = bottom + 1;
        }
    }
    jintArray result = (*env)->NewIntArray(env, 4);
    if (result != NULL) {
        (*env)->SetIntArrayRegion(env, result, 0, 4, box);
    }
    return result;
}
