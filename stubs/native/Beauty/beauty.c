/*
 * Stand-in for the vendor's native beauty library libBeauty (com.braviro.Beauty), which no registry serves.
 * BeautyVersion answers the version of this stand-in; FaceBeauty applies the FairLevel's whitening (skinwhite)
 * and smoothing (skinsoft, a box blur mixed in) to the picture's pixels, through the Bitmap's own Java methods
 * (getPixels/setPixels), keeping each pixel's alpha. The intermediate data of the face service is not read.
 */
#include <jni.h>
#include <stdlib.h>

#define BEAUTY_VERSION 1

JNIEXPORT jint JNICALL Java_com_braviro_Beauty_BeautyVersion(JNIEnv *env, jclass cls) {
    return BEAUTY_VERSION;
}

static double level(JNIEnv *env, jobject fl, const char *getter) {
    jclass cls = (*env)->GetObjectClass(env, fl);
    jmethodID id = (*env)->GetMethodID(env, cls, getter, "()D");
    return (*env)->CallDoubleMethod(env, fl, id);
}

static jint call_int(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, cls, name, "()I"));
}

static double clamp01(double v) {
    return v < 0 ? 0 : (v > 1 ? 1 : v);
}

JNIEXPORT jint JNICALL Java_com_braviro_Beauty_FaceBeauty(JNIEnv *env, jobject self, jobjectArray levels,
                                                          jbyteArray data, jobject img, jobject out) {
    jobject fl = (*env)->GetObjectArrayElement(env, levels, 0);
    /* Levels run 0..5 in the app's sliders; 0 leaves the picture as it is. */
    double white = clamp01(level(env, fl, "getSkinwhite") / 5.0) * 0.35;
    double soft = clamp01(level(env, fl, "getSkinsoft") / 5.0) * 0.7;
    int radius = 1 + (int) (soft * 4);
    jint w = call_int(env, img, "getWidth"), h = call_int(env, img, "getHeight");
    jclass bitmap = (*env)->GetObjectClass(env, img);
    jmethodID getPixels = (*env)->GetMethodID(env, bitmap, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, bitmap, "setPixels", "([IIIIIII)V");
    jintArray array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) {
        return -1;
    }
    (*env)->CallVoidMethod(env, img, getPixels, array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) {
        return -1;
    }
    jint *px = (*env)->GetIntArrayElements(env, array, NULL);
    /* Summed-area table per channel for the box blur. */
    long *sum = calloc((size_t) (w + 1) * (h + 1) * 3, sizeof(long));
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            unsigned int p = (unsigned int) px[y * w + x];
            for (int c = 0; c < 3; c++) {
                long v = (p >> (16 - 8 * c)) & 0xff;
                size_t i = ((size_t) (y + 1) * (w + 1) + (x + 1)) * 3 + c;
                sum[i] = v + sum[i - 3] + sum[i - (size_t) (w + 1) * 3] - sum[i - (size_t) (w + 2) * 3];
            }
        }
    }
    jint *res = malloc((size_t) w * h * sizeof(jint));
    for (int y = 0; y < h; y++) {
        int y0 = y - radius < 0 ? 0 : y - radius, y1 = y + radius + 1 > h ? h : y + radius + 1;
        for (int x = 0; x < w; x++) {
            int x0 = x - radius < 0 ? 0 : x - radius, x1 = x + radius + 1 > w ? w : x + radius + 1;
            long n = (long) (x1 - x0) * (y1 - y0);
            unsigned int p = (unsigned int) px[y * w + x];
            unsigned int result = p & 0xff000000u;
            for (int c = 0; c < 3; c++) {
                double v = (p >> (16 - 8 * c)) & 0xff;
                long s = sum[((size_t) y1 * (w + 1) + x1) * 3 + c] - sum[((size_t) y0 * (w + 1) + x1) * 3 + c]
                         - sum[((size_t) y1 * (w + 1) + x0) * 3 + c] + sum[((size_t) y0 * (w + 1) + x0) * 3 + c];
                v = v * (1 - soft) + ((double) s / n) * soft;
                v = v + (255 - v) * white;
                int iv = (int) (v + 0.5);
                result |= (unsigned int) (iv > 255 ? 255 : iv) << (16 - 8 * c);
            }
            res[y * w + x] = (jint) result;
        }
    }
    (*env)->ReleaseIntArrayElements(env, array, px, JNI_ABORT);
    (*env)->SetIntArrayRegion(env, array, 0, w * h, res);
    free(res);
    free(sum);
    (*env)->CallVoidMethod(env, out, setPixels, array, 0, w, 0, 0, w, h);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}
