/* libzyon: the URL rules PlayerManager declares as external functions. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int is_vod(const char *url) {
    return strstr(url, "/movie/") != NULL || strstr(url, "/series/") != NULL;
}

static int ends_with(const char *s, const char *suffix) {
    size_t n = strlen(s), m = strlen(suffix);
    return n >= m && strcmp(s + n - m, suffix) == 0;
}

JNIEXPORT jboolean JNICALL
Java_com_zennovex_zyon_player_PlayerManager_nativeIsVodUrl(JNIEnv *env, jobject self, jstring url) {
    const char *s = (*env)->GetStringUTFChars(env, url, NULL);
    jboolean vod = is_vod(s) ? JNI_TRUE : JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, url, s);
    return vod;
}

/* A live URL is tried as given first; a retry asks for its .ts form, and forced HLS for its .m3u8
 * form. Movie and series URLs are never rewritten. */
JNIEXPORT jstring JNICALL
Java_com_zennovex_zyon_player_PlayerManager_nativeSelectStreamUrl(JNIEnv *env, jobject self, jstring url,
                                                                 jint retryCount, jboolean useHls) {
    const char *s = (*env)->GetStringUTFChars(env, url, NULL);
    if (is_vod(s) || (!useHls && retryCount == 0)) {
        (*env)->ReleaseStringUTFChars(env, url, s);
        return url;
    }
    size_t base = strlen(s);
    if (ends_with(s, ".ts")) base -= 3;
    else if (ends_with(s, ".m3u8")) base -= 5;
    char *out = malloc(base + 6);
    snprintf(out, base + 6, "%.*s%s", (int) base, s, useHls ? ".m3u8" : ".ts");
    (*env)->ReleaseStringUTFChars(env, url, s);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
