/*
 * Stand-in for the native library "racmn" behind com.zennotia.acmn.net.Checksum (the original
 * library is not available). Checksum.gen signs a request or a reply: a 64-bit FNV-1a digest, as
 * 16 lower-case hex digits, over the version and the UTF-16 code units of data, deviceId, identity
 * and secret and the decimal timestamp, each field followed by a '\n' unit. The stub server
 * (stubs/server/java/stubserver/Checksums.java) computes the same sum. Built by Maven into
 * target/native/libracmn.so.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static uint64_t fnv_unit(uint64_t h, jchar c) {
    h = (h ^ (c & 0xff)) * 0x100000001b3ULL;
    return (h ^ (c >> 8)) * 0x100000001b3ULL;
}

static uint64_t fnv_ascii(uint64_t h, const char *s) {
    for (; *s; s++) h = fnv_unit(h, (jchar) *s);
    return fnv_unit(h, '\n');
}

static uint64_t fnv_string(JNIEnv *env, uint64_t h, jstring s) {
    if (s != NULL) {
        jsize n = (*env)->GetStringLength(env, s);
        const jchar *c = (*env)->GetStringChars(env, s, NULL);
        for (jsize i = 0; i < n; i++) h = fnv_unit(h, c[i]);
        (*env)->ReleaseStringChars(env, s, c);
    }
    return fnv_unit(h, '\n');
}

JNIEXPORT jstring JNICALL Java_com_zennotia_acmn_net_Checksum_gen(JNIEnv *env, jobject self,
        jint version, jstring data, jstring deviceId, jstring identity, jstring secret,
        jlong timestamp) {
    char buf[32];
    uint64_t h = 0xcbf29ce484222325ULL;
    snprintf(buf, sizeof buf, "%d", (int) version);
    h = fnv_ascii(h, buf);
    h = fnv_string(env, h, data);
    h = fnv_string(env, h, deviceId);
    h = fnv_string(env, h, identity);
    h = fnv_string(env, h, secret);
    snprintf(buf, sizeof buf, "%lld", (long long) timestamp);
    h = fnv_ascii(h, buf);
    snprintf(buf, sizeof buf, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, buf);
}
