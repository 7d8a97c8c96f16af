/*
 * Stand-in for the SDK's native core (libINTLCore.so); not the real core.
 * It implements, with JNI, only the native methods that the Java code reaches:
 *  - INTLConfig's settings: a plain key/value table per project id, filled by setConfig and read by
 *    getConfig/getBool (a missing key gives the caller's default), and the two URL getters derived
 *    from those settings;
 *  - the hand-offs of results and deep links (IT, INTLDeepLink): the real core sends these on to
 *    the game; here they are taken and dropped, since the Java side has already logged them;
 *  - the sign-in the core holds (INTLAuth): a successful channel sign-in handed on (observer 106,
 *    ret_code 0) is kept as its channel, channelid and channel_info (the result's plugin_data), and
 *    a logout handed on (observer 105, ret_code 0) clears it. The real core signs in with the
 *    game's server; there is none here, so nothing else (openid, token) is held.
 * The real core reads assets/INTLConfig.ini when it loads; this one cannot, so whatever starts the
 * app passes that file to INTLConfig.setConfig.
 */
#include <ctype.h>
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct entry {
    char *project;
    char *key;
    char *value;
    struct entry *next;
};

static struct entry *table;
static char *project_id;

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static struct entry *find(const char *project, const char *key) {
    for (struct entry *e = table; e != NULL; e = e->next) {
        if (strcmp(e->project, project) == 0 && strcmp(e->key, key) == 0) return e;
    }
    return NULL;
}

static void put(const char *project, const char *key, const char *value) {
    struct entry *e = find(project, key);
    if (e == NULL) {
        e = calloc(1, sizeof *e);
        e->project = strdup(project);
        e->key = strdup(key);
        e->next = table;
        table = e;
    } else {
        free(e->value);
    }
    e->value = strdup(value);
}

/* the value of key in project, or NULL */
static const char *lookup(JNIEnv *env, jstring key, jstring project) {
    if (key == NULL || project == NULL) return NULL;
    char *k = dup_string(env, key);
    char *p = dup_string(env, project);
    struct entry *e = find(p, k);
    free(k);
    free(p);
    return e == NULL ? NULL : e->value;
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_config_INTLConfig_setProjectID(JNIEnv *env, jclass cls, jstring id) {
    free(project_id);
    project_id = dup_string(env, id);
}

/* copies every entry of the map into the project's table; true when the map was read */
JNIEXPORT jboolean JNICALL Java_com_fenvitix_api_config_INTLConfig_setConfig(JNIEnv *env, jclass cls, jobject map, jstring project) {
    if (map == NULL || project == NULL) return JNI_FALSE;
    jclass mapClass = (*env)->FindClass(env, "java/util/Map");
    jclass setClass = (*env)->FindClass(env, "java/util/Set");
    jclass iterClass = (*env)->FindClass(env, "java/util/Iterator");
    jclass entryClass = (*env)->FindClass(env, "java/util/Map$Entry");
    jobject set = (*env)->CallObjectMethod(env, map, (*env)->GetMethodID(env, mapClass, "entrySet", "()Ljava/util/Set;"));
    jobject it = (*env)->CallObjectMethod(env, set, (*env)->GetMethodID(env, setClass, "iterator", "()Ljava/util/Iterator;"));
    jmethodID hasNext = (*env)->GetMethodID(env, iterClass, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, iterClass, "next", "()Ljava/lang/Object;");
    jmethodID getKey = (*env)->GetMethodID(env, entryClass, "getKey", "()Ljava/lang/Object;");
    jmethodID getValue = (*env)->GetMethodID(env, entryClass, "getValue", "()Ljava/lang/Object;");
    char *p = dup_string(env, project);
    while ((*env)->CallBooleanMethod(env, it, hasNext)) {
        jobject entry = (*env)->CallObjectMethod(env, it, next);
        jstring key = (*env)->CallObjectMethod(env, entry, getKey);
        jstring value = (*env)->CallObjectMethod(env, entry, getValue);
        if (key != NULL) {
            char *k = dup_string(env, key);
            char *v = value == NULL ? strdup("") : dup_string(env, value);
            put(p, k, v);
            free(k);
            free(v);
        }
        (*env)->DeleteLocalRef(env, entry);
        (*env)->DeleteLocalRef(env, key);
        if (value != NULL) (*env)->DeleteLocalRef(env, value);
    }
    free(p);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_config_INTLConfig_getConfig(JNIEnv *env, jclass cls, jstring key, jstring def, jstring project) {
    const char *v = lookup(env, key, project);
    return v == NULL ? def : (*env)->NewStringUTF(env, v);
}

/* "1" and "true" read as true; a missing key gives the default */
JNIEXPORT jboolean JNICALL Java_com_fenvitix_api_config_INTLConfig_getBool(JNIEnv *env, jclass cls, jstring key, jboolean def, jstring project) {
    const char *v = lookup(env, key, project);
    if (v == NULL) return def;
    return strcmp(v, "1") == 0 || strcmp(v, "true") == 0 ? JNI_TRUE : JNI_FALSE;
}

static const char *intl_setting(const char *key) {
    struct entry *e = find("INTL", key);
    return e == NULL ? "" : e->value;
}

/* INTL_URL joined with the page path; empty when INTL_URL is not set */
static jstring web_domain_url(JNIEnv *env, const char *path) {
    const char *host = intl_setting("INTL_URL");
    if (*host == '\0') return (*env)->NewStringUTF(env, "");
    size_t n = strlen(host);
    char *url = malloc(n + strlen(path) + 2);
    strcpy(url, host);
    if (n > 0 && host[n - 1] != '/') strcat(url, "/");
    strcat(url, path[0] == '/' ? path + 1 : path);
    jstring result = (*env)->NewStringUTF(env, url);
    free(url);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_config_INTLConfig_getJSSDKCommonWebDomainUrl(JNIEnv *env, jclass cls, jstring path) {
    char *p = dup_string(env, path);
    jstring result = web_domain_url(env, p == NULL ? "" : p);
    free(p);
    return result;
}

/* TWITTER_WEB_LOGIN_URL when set, else the twitter login page under INTL_URL */
JNIEXPORT jstring JNICALL Java_com_fenvitix_api_config_INTLConfig_getTwitterUrl(JNIEnv *env, jclass cls) {
    const char *url = intl_setting("TWITTER_WEB_LOGIN_URL");
    if (*url != '\0') return (*env)->NewStringUTF(env, url);
    return web_domain_url(env, "jssdk/twitterlogin.html");
}

/* past the JSON string whose opening quote is at p */
static const char *skip_string(const char *p) {
    for (p++; *p != '\0' && *p != '"'; p++) {
        if (*p == '\\' && p[1] != '\0') p++;
    }
    return *p == '"' ? p + 1 : p;
}

/* past the JSON value that starts at p */
static const char *skip_value(const char *p) {
    int depth = 0;
    while (*p != '\0') {
        if (*p == '"') {
            p = skip_string(p);
            if (depth == 0) return p;
            continue;
        }
        if (*p == '{' || *p == '[') {
            depth++;
        } else if (*p == '}' || *p == ']') {
            if (depth == 0) return p;
            if (--depth == 0) return p + 1;
        } else if (*p == ',' && depth == 0) {
            return p;
        }
        p++;
    }
    return p;
}

/* a copy of the JSON text of key's value in the object json (a string keeps its quotes), or NULL */
static char *json_member(const char *json, const char *key) {
    const char *p = strchr(json, '{');
    size_t n = strlen(key);
    while (p != NULL && *p != '\0' && *p != '}') {
        p++;
        while (isspace((unsigned char) *p)) p++;
        if (*p != '"') return NULL;
        const char *name = p + 1;
        p = skip_string(p);
        int match = (size_t) (p - name - 1) == n && strncmp(name, key, n) == 0;
        while (isspace((unsigned char) *p)) p++;
        if (*p != ':') return NULL;
        p++;
        while (isspace((unsigned char) *p)) p++;
        const char *end = skip_value(p);
        if (match) return strndup(p, end - p);
        p = end;
        while (isspace((unsigned char) *p)) p++;
    }
    return NULL;
}

static pthread_mutex_t auth_lock = PTHREAD_MUTEX_INITIALIZER;
static char *auth_result;

/* appends ,"name":value to out when value is not NULL */
static void append_member(char *out, const char *name, const char *value) {
    if (value == NULL) return;
    sprintf(out + strlen(out), "%s\"%s\":%s", strlen(out) > 1 ? "," : "", name, value);
}

/* a sign-in (106) or logout (105) that succeeded changes the held sign-in */
static void hold_sign_in(int observerId, const char *json) {
    if (observerId != 105 && observerId != 106) return;
    char *code = json_member(json, "ret_code");
    int ok = code != NULL && strcmp(code, "0") == 0;
    free(code);
    if (!ok) return;
    char *held = NULL;
    if (observerId == 106) {
        char *channel = json_member(json, "channel");
        char *channelid = json_member(json, "channelid");
        char *info = json_member(json, "plugin_data");
        held = malloc(64 + (channel ? strlen(channel) : 0) + (channelid ? strlen(channelid) : 0) + (info ? strlen(info) : 0));
        strcpy(held, "{");
        append_member(held, "channel", channel);
        append_member(held, "channelid", channelid);
        append_member(held, "channel_info", info);
        strcat(held, "}");
        free(channel);
        free(channelid);
        free(info);
    }
    pthread_mutex_lock(&auth_lock);
    free(auth_result);
    auth_result = held;
    pthread_mutex_unlock(&auth_lock);
}

/* hand-offs to the game: taken here, where the real core would pass them on */
JNIEXPORT void JNICALL Java_com_fenvitix_tools_IT_nativeOnPluginRetCallback(JNIEnv *env, jclass cls, jint observerId, jstring json, jstring seqId) {
    char *text = dup_string(env, json);
    if (text != NULL) hold_sign_in(observerId, text);
    free(text);
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_deeplink_INTLDeepLink_nativeReceive(JNIEnv *env, jclass cls, jstring url, jstring channel, jboolean deferred, jstring extraJson) {
}

/* the sign-in the core holds: an empty result before any sign-in and after a logout */
JNIEXPORT jstring JNICALL Java_com_fenvitix_api_auth_INTLAuth_nativeGetAuthResult(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&auth_lock);
    jstring result = (*env)->NewStringUTF(env, auth_result == NULL ? "{}" : auth_result);
    pthread_mutex_unlock(&auth_lock);
    return result;
}
