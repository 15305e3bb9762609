/*
 * Stand-in for the native library karmagame-sdk: the JNI side of com.jaltevia.core.JniInterface.
 * It serves the string and interface tables and the other getters from the plain data file
 * karmagame-sdk.txt beside the library (name TAB value a line); a table slot that the file does
 * not list is served as a token that names it ("s26", "i10"). hisoka() marks it initialised.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ENTRIES 512

static char *names[MAX_ENTRIES];
static char *values[MAX_ENTRIES];
static int entry_count = 0;
static int initialised = 0;
static pthread_once_t load_once = PTHREAD_ONCE_INIT;

static void load_table(void) {
    Dl_info info;
    char path[4096];
    if (!dladdr((void *) load_table, &info) || info.dli_fname == NULL) {
        return;
    }
    snprintf(path, sizeof(path), "%s", info.dli_fname);
    char *slash = strrchr(path, '/');
    snprintf(slash ? slash + 1 : path, sizeof(path) - (slash ? (size_t) (slash + 1 - path) : 0), "%s",
             "karmagame-sdk.txt");
    FILE *file = fopen(path, "r");
    if (file == NULL) {
        fprintf(stderr, "karmagame-sdk: cannot read %s\n", path);
        return;
    }
    char *line = NULL;
    size_t capacity = 0;
    ssize_t length;
    while ((length = getline(&line, &capacity, file)) != -1 && entry_count < MAX_ENTRIES) {
        while (length > 0 && (line[length - 1] == '\n' || line[length - 1] == '\r')) {
            line[--length] = '\0';
        }
        char *tab = strchr(line, '\t');
        if (line[0] == '#' || tab == NULL) {
            continue;
        }
        *tab = '\0';
        names[entry_count] = strdup(line);
        values[entry_count] = strdup(tab + 1);
        entry_count++;
    }
    free(line);
    fclose(file);
}

static const char *lookup(const char *name) {
    pthread_once(&load_once, load_table);
    for (int i = 0; i < entry_count; i++) {
        if (strcmp(names[i], name) == 0) {
            return values[i];
        }
    }
    return NULL;
}

static jstring value_of(JNIEnv *env, const char *name) {
    const char *value = lookup(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

static jstring slot(JNIEnv *env, char prefix, jint index) {
    char name[32];
    snprintf(name, sizeof(name), "%c%d", prefix, (int) index);
    const char *value = lookup(name);
    return (*env)->NewStringUTF(env, value ? value : name);
}

static jint count_of(const char *name) {
    const char *value = lookup(name);
    return value ? atoi(value) : 0;
}

JNIEXPORT void JNICALL Java_com_jaltevia_core_JniInterface_hisoka(JNIEnv *env, jobject self, jobject context) {
    pthread_once(&load_once, load_table);
    initialised = entry_count > 0;
}

JNIEXPORT jboolean JNICALL Java_com_jaltevia_core_JniInterface_init(JNIEnv *env, jobject self) {
    return initialised ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_jaltevia_core_JniInterface_getFinalStringCount(JNIEnv *env, jobject self) {
    return count_of("strings");
}

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getFinalString(JNIEnv *env, jobject self, jint index) {
    return slot(env, 's', index);
}

JNIEXPORT jint JNICALL Java_com_jaltevia_core_JniInterface_getInterfaceCount(JNIEnv *env, jobject self) {
    return count_of("interfaces");
}

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getInterfaces(JNIEnv *env, jobject self, jint index) {
    return slot(env, 'i', index);
}

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getCId(JNIEnv *env, jobject self) {
    return value_of(env, "cid");
}

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getCSt(JNIEnv *env, jobject self) {
    return value_of(env, "cst");
}

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getURp(JNIEnv *env, jobject self) {
    return value_of(env, "urp");
}

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getGRp(JNIEnv *env, jobject self) {
    return value_of(env, "grp");
}

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getCep(JNIEnv *env, jobject self) {
    return value_of(env, "cep");
}

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getCdp(JNIEnv *env, jobject self) {
    return value_of(env, "cdp");
}

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getSpecialName(JNIEnv *env, jobject self) {
    return value_of(env, "special");
}

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getNoticePrefix(JNIEnv *env, jobject self) {
    return value_of(env, "notice");
}

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getSDKVersion(JNIEnv *env, jobject self) {
    return value_of(env, "sdkversion");
}

JNIEXPORT void JNICALL Java_com_jaltevia_core_JniInterface_getHeroName(JNIEnv *env, jobject self, jstring requestId) {
}
