/*
 * Stand-in for the vendor's native ID-photo library libId_photo (com.braviro.FaceModule), which no registry serves.
 * A plain face count and environment check computed from the picture's pixels (read through the Bitmap's own
 * getPixels): the background is the colour of the picture's top corners; the people are the blobs of pixels far
 * from it (each at least 3 % of the picture, reaching into its upper half), one face each. LQ_GetFaceNumber also
 * measures the largest blob for LQ_GetEnvironment's seven scores (0 is best; all 0..100): pose (the person's
 * offset from the middle), gaze (the head's left/right imbalance), eye level (the slope of the top of the head),
 * shoulder level (the height difference of the shoulders), light amount (darkness of the person), light evenness
 * (the brightness difference of the person's halves) and clothing (the clothes' closeness to the background).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define GRID 200
#define THRESHOLD 60
#define MIN_SHARE 0.03

typedef struct {
    int faces;
    int env[7];
} Handle;

JNIEXPORT jlong JNICALL Java_com_braviro_FaceModule_LQ_1Init(JNIEnv *env, jobject self, jobject context) {
    return (jlong) (intptr_t) calloc(1, sizeof(Handle));
}

JNIEXPORT void JNICALL Java_com_braviro_FaceModule_LQ_1Uninit(JNIEnv *env, jobject self, jlong handle) {
    free((Handle *) (intptr_t) handle);
}

static jint call_int(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, cls, name, "()I"));
}

static int channel(unsigned int p, int c) {
    return (p >> (16 - 8 * c)) & 0xff;
}

static int distance(unsigned int a, unsigned int b) {
    int d = 0;
    for (int c = 0; c < 3; c++) {
        d += abs(channel(a, c) - channel(b, c));
    }
    return d;
}

static int luma(unsigned int p) {
    return (299 * channel(p, 0) + 587 * channel(p, 1) + 114 * channel(p, 2)) / 1000;
}

static int clamp100(int v) {
    return v < 0 ? 0 : (v > 100 ? 100 : v);
}

/* The first row from the top where column x of the blob is set, or -1. */
static int top_of(const int *label, int gw, int gh, int id, int x) {
    for (int y = 0; y < gh; y++) {
        if (label[y * gw + x] == id) {
            return y;
        }
    }
    return -1;
}

static void measure(Handle *h, const unsigned int *g, const int *label, int gw, int gh, int id, unsigned int bg) {
    int x0 = gw, x1 = -1, y0 = gh, y1 = -1;
    long n = 0, sx = 0;
    for (int y = 0; y < gh; y++) {
        for (int x = 0; x < gw; x++) {
            if (label[y * gw + x] == id) {
                if (x < x0) x0 = x;
                if (x > x1) x1 = x;
                if (y < y0) y0 = y;
                if (y > y1) y1 = y;
                n++;
                sx += x;
            }
        }
    }
    int bw = x1 - x0 + 1, bh = y1 - y0 + 1;
    double cx = (double) sx / n;
    h->env[0] = clamp100((int) (abs((int) (cx * 2 - gw)) * 100.0 / gw));
    /* The head: the top 30 % of the blob. */
    int headEnd = y0 + bh * 3 / 10;
    int hx0 = gw, hx1 = -1;
    for (int y = y0; y <= headEnd; y++) {
        for (int x = 0; x < gw; x++) {
            if (label[y * gw + x] == id) {
                if (x < hx0) hx0 = x;
                if (x > hx1) hx1 = x;
            }
        }
    }
    double hcx = (hx0 + hx1) / 2.0;
    long left = 0, right = 0;
    for (int y = y0; y <= headEnd; y++) {
        for (int x = hx0; x <= hx1; x++) {
            if (label[y * gw + x] == id) {
                if (x < hcx) left++; else if (x > hcx) right++;
            }
        }
    }
    h->env[1] = left + right == 0 ? 100 : clamp100((int) (labs(left - right) * 100 / (left + right)));
    int hw = hx1 - hx0 + 1;
    int tl = top_of(label, gw, gh, id, (int) (hcx - hw / 4.0)), tr = top_of(label, gw, gh, id, (int) (hcx + hw / 4.0));
    h->env[2] = tl < 0 || tr < 0 ? 100 : clamp100(abs(tl - tr) * 200 / (hw > 0 ? hw : 1));
    int sl = top_of(label, gw, gh, id, x0 + bw / 10), sr = top_of(label, gw, gh, id, x1 - bw / 10);
    h->env[3] = sl < 0 || sr < 0 ? 100 : clamp100(abs(sl - sr) * 100 / bh);
    long lum = 0, lumLeft = 0, nLeft = 0, lumRight = 0, nRight = 0;
    long clothes[3] = {0, 0, 0}, nClothes = 0;
    for (int y = y0; y <= y1; y++) {
        for (int x = x0; x <= x1; x++) {
            if (label[y * gw + x] != id) {
                continue;
            }
            unsigned int p = g[y * gw + x];
            int l = luma(p);
            lum += l;
            if (x < cx) { lumLeft += l; nLeft++; } else { lumRight += l; nRight++; }
            if (y >= y1 - bh / 4) {
                for (int c = 0; c < 3; c++) clothes[c] += channel(p, c);
                nClothes++;
            }
        }
    }
    double mean = (double) lum / n;
    h->env[4] = clamp100((int) (100 - mean * 100 / 255));
    double ml = nLeft ? (double) lumLeft / nLeft : 0, mr = nRight ? (double) lumRight / nRight : 0;
    h->env[5] = clamp100((int) ((ml > mr ? ml - mr : mr - ml) * 100 / (mean > 1 ? mean : 1)));
    int dist = 0;
    for (int c = 0; c < 3; c++) {
        dist += abs((int) (nClothes ? clothes[c] / nClothes : 0) - channel(bg, c));
    }
    h->env[6] = clamp100(100 - dist * 100 / 255);
}

JNIEXPORT jint JNICALL Java_com_braviro_FaceModule_LQ_1GetFaceNumber(JNIEnv *env, jobject self, jlong handle, jobject img) {
    Handle *h = (Handle *) (intptr_t) handle;
    jint w = call_int(env, img, "getWidth"), ht = call_int(env, img, "getHeight");
    jclass bitmap = (*env)->GetObjectClass(env, img);
    jmethodID getPixels = (*env)->GetMethodID(env, bitmap, "getPixels", "([IIIIIII)V");
    jintArray array = (*env)->NewIntArray(env, w * ht);
    if (array == NULL || w <= 0 || ht <= 0) {
        return 0;
    }
    (*env)->CallVoidMethod(env, img, getPixels, array, 0, w, 0, 0, w, ht);
    if ((*env)->ExceptionCheck(env)) {
        return 0;
    }
    jint *px = (*env)->GetIntArrayElements(env, array, NULL);
    /* A grid of at most GRID cells on the long side, each cell one sampled pixel. */
    int step = (w > ht ? w : ht) / GRID;
    if (step < 1) step = 1;
    int gw = w / step, gh = ht / step;
    unsigned int *g = malloc((size_t) gw * gh * sizeof(unsigned int));
    for (int y = 0; y < gh; y++) {
        for (int x = 0; x < gw; x++) {
            g[y * gw + x] = (unsigned int) px[(y * step) * w + x * step];
        }
    }
    (*env)->ReleaseIntArrayElements(env, array, px, JNI_ABORT);
    unsigned int a = g[0], b = g[gw - 1], bg = 0;
    for (int c = 0; c < 3; c++) {
        bg |= (unsigned int) ((channel(a, c) + channel(b, c)) / 2) << (16 - 8 * c);
    }
    int *label = calloc((size_t) gw * gh, sizeof(int));
    int *stack = malloc((size_t) gw * gh * sizeof(int));
    int faces = 0, next = 0, biggest = 0;
    long biggestArea = 0;
    for (int i = 0; i < gw * gh; i++) {
        if (label[i] != 0 || distance(g[i], bg) <= THRESHOLD) {
            continue;
        }
        int id = ++next, top = gh, sp = 0;
        long area = 0;
        label[i] = id;
        stack[sp++] = i;
        while (sp > 0) {
            int j = stack[--sp], x = j % gw, y = j / gw;
            area++;
            if (y < top) top = y;
            int nb[4] = {x > 0 ? j - 1 : -1, x < gw - 1 ? j + 1 : -1, y > 0 ? j - gw : -1, y < gh - 1 ? j + gw : -1};
            for (int k = 0; k < 4; k++) {
                if (nb[k] >= 0 && label[nb[k]] == 0 && distance(g[nb[k]], bg) > THRESHOLD) {
                    label[nb[k]] = id;
                    stack[sp++] = nb[k];
                }
            }
        }
        if (area >= MIN_SHARE * gw * gh && top < gh / 2) {
            faces++;
            if (area > biggestArea) {
                biggestArea = area;
                biggest = id;
            }
        }
    }
    memset(h->env, 0, sizeof(h->env));
    if (biggest != 0) {
        measure(h, g, label, gw, gh, biggest, bg);
    }
    h->faces = faces;
    free(stack);
    free(label);
    free(g);
    return faces;
}

JNIEXPORT jintArray JNICALL Java_com_braviro_FaceModule_LQ_1GetEnvironment(JNIEnv *env, jobject self, jlong handle) {
    Handle *h = (Handle *) (intptr_t) handle;
    jintArray result = (*env)->NewIntArray(env, 7);
    (*env)->SetIntArrayRegion(env, result, 0, 7, h->env);
    return result;
}
