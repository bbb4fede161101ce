/*
 * libspark: the native side of com.quaderex.spark.tool.JWLibTools.
 * stringFromJNI gives the SM2 public key (hex, uncompressed point) that SM2Cipher encrypts the
 * device report with; getOtherInfo gives the deviceId sent for an Android id; getTimestamp the
 * current time in milliseconds.
 */
#include <jni.h>
#include <sys/time.h>

static const char *SM2_PUBLIC_KEY =
        "04c15958c362a68fdf6ddec53fcc5e8b2d8d7485490f53a2838ee7a8355f0165b7"
        "50ebaca8e7d542f714256509de8d545750455dfb65ddc891577754c557701b5c";

JNIEXPORT jstring JNICALL
Java_com_quaderex_spark_tool_JWLibTools_stringFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, SM2_PUBLIC_KEY);
}

/* The deviceId is the Android id itself. */
JNIEXPORT jstring JNICALL
Java_com_quaderex_spark_tool_JWLibTools_getOtherInfo(JNIEnv *env, jobject thiz, jstring androidId) {
    const char *id = (*env)->GetStringUTFChars(env, androidId, NULL);
    jstring deviceId = (*env)->NewStringUTF(env, id);
    (*env)->ReleaseStringUTFChars(env, androidId, id);
    return deviceId;
}

JNIEXPORT jlong JNICALL
Java_com_quaderex_spark_tool_JWLibTools_getTimestamp(JNIEnv *env, jobject thiz) {
    struct timeval now;
    gettimeofday(&now, NULL);
    return (jlong) now.tv_sec * 1000 + now.tv_usec / 1000;
}
