/*
 * Stand-in for the SDK's native anti-cheat checks (libAntiSpam.so), which the first commit does
 * not ship. Each check reads this machine's /proc and file system for the sign its name gives;
 * PassAntiSpamInstance keeps the XinydAntiSpam object so that AntiSpamTest can log through it.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <dirent.h>
#include <unistd.h>

#define ANTISPAM(name) Java_com_bravalio_platform_android_antispam_XinydAntiSpam_##name

static jobject antiSpamInstance;

/* whether a line of the file contains one of the words */
static int file_has(const char *path, const char *const words[], int count) {
    FILE *file = fopen(path, "r");
    char line[1024];
    int found = 0;
    if (file == NULL) {
        return 0;
    }
    while (!found && fgets(line, sizeof(line), file) != NULL) {
        for (int i = 0; i < count && !found; i++) {
            found = strstr(line, words[i]) != NULL;
        }
    }
    fclose(file);
    return found;
}

/* the value after "key:" in a "key: value" file, or "" */
static void read_field(const char *path, const char *key, char *value, size_t size) {
    FILE *file = fopen(path, "r");
    char line[1024];
    value[0] = '\0';
    if (file == NULL) {
        return;
    }
    while (fgets(line, sizeof(line), file) != NULL) {
        if (strncmp(line, key, strlen(key)) == 0 && strchr(line, ':') != NULL) {
            char *start = strchr(line, ':') + 1;
            while (*start == ' ' || *start == '\t') start++;
            start[strcspn(start, "\n")] = '\0';
            snprintf(value, size, "%s", start);
            break;
        }
    }
    fclose(file);
}

JNIEXPORT jboolean JNICALL ANTISPAM(CheckArmVirtualization)(JNIEnv *env, jobject thiz) {
    /* a CPU that runs under a hypervisor says so in its flags */
    const char *const words[] = {"hypervisor"};
    return file_has("/proc/cpuinfo", words, 1);
}

JNIEXPORT jboolean JNICALL ANTISPAM(DetectFromMaps)(JNIEnv *env, jobject thiz) {
    /* libraries of virtual-app containers and hook frameworks mapped into this process */
    const char *const words[] = {"frida", "xposed", "substrate", "libva++", "virtualapp"};
    return file_has("/proc/self/maps", words, 5);
}

JNIEXPORT jboolean JNICALL ANTISPAM(CheckADBConnect)(JNIEnv *env, jobject thiz) {
    /* a socket listening on adb's TCP port 5555 (hex 15B3), state 0A */
    const char *const words[] = {":15B3 00000000:0000 0A"};
    return file_has("/proc/net/tcp", words, 1) || file_has("/proc/net/tcp6", words, 1);
}

JNIEXPORT jboolean JNICALL ANTISPAM(CheckTracerPid)(JNIEnv *env, jobject thiz) {
    char tracer[64];
    read_field("/proc/self/status", "TracerPid", tracer, sizeof(tracer));
    return tracer[0] != '\0' && strcmp(tracer, "0") != 0;
}

JNIEXPORT jboolean JNICALL ANTISPAM(CheckMagiskPaths)(JNIEnv *env, jobject thiz) {
    const char *const paths[] = {"/sbin/.magisk", "/data/adb/magisk", "/cache/.disable_magisk", "/dev/.magisk.unblock"};
    for (int i = 0; i < 4; i++) {
        if (access(paths[i], F_OK) == 0) {
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL ANTISPAM(CheckZygiskInMaps)(JNIEnv *env, jobject thiz) {
    const char *const words[] = {"zygisk", "magisk"};
    return file_has("/proc/self/maps", words, 2);
}

JNIEXPORT jboolean JNICALL ANTISPAM(CheckDebugThread)(JNIEnv *env, jobject thiz) {
    /* a debugger attached to the VM runs a thread named JDWP */
    DIR *tasks = opendir("/proc/self/task");
    struct dirent *task;
    int found = 0;
    if (tasks == NULL) {
        return JNI_FALSE;
    }
    while (!found && (task = readdir(tasks)) != NULL) {
        char path[300], name[64];
        snprintf(path, sizeof(path), "/proc/self/task/%s/status", task->d_name);
        read_field(path, "Name", name, sizeof(name));
        found = strstr(name, "JDWP") != NULL;
    }
    closedir(tasks);
    return found;
}

JNIEXPORT void JNICALL ANTISPAM(PassAntiSpamInstance)(JNIEnv *env, jobject thiz) {
    if (antiSpamInstance != NULL) {
        (*env)->DeleteGlobalRef(env, antiSpamInstance);
    }
    antiSpamInstance = (*env)->NewGlobalRef(env, thiz);
}

JNIEXPORT jboolean JNICALL ANTISPAM(CheckSELinuxContext)(JNIEnv *env, jobject thiz) {
    /* an app runs in an "untrusted_app" domain; any other context means a changed system */
    char context[256] = "";
    FILE *file = fopen("/proc/self/attr/current", "r");
    if (file == NULL) {
        return JNI_FALSE;
    }
    if (fgets(context, sizeof(context), file) == NULL) {
        context[0] = '\0';
    }
    fclose(file);
    return context[0] != '\0' && strstr(context, "untrusted_app") == NULL;
}

JNIEXPORT jboolean JNICALL ANTISPAM(CheckSELinux)(JNIEnv *env, jobject thiz) {
    /* SELinux not enforcing */
    char enforce[8] = "";
    FILE *file = fopen("/sys/fs/selinux/enforce", "r");
    if (file == NULL) {
        return JNI_FALSE;
    }
    if (fgets(enforce, sizeof(enforce), file) == NULL) {
        enforce[0] = '\0';
    }
    fclose(file);
    return enforce[0] == '0';
}

JNIEXPORT jstring JNICALL ANTISPAM(GetCpuModelName)(JNIEnv *env, jobject thiz) {
    char name[256];
    read_field("/proc/cpuinfo", "model name", name, sizeof(name));
    if (name[0] == '\0') {
        read_field("/proc/cpuinfo", "Hardware", name, sizeof(name));
    }
    if (name[0] == '\0') {
        char implementer[64];
        read_field("/proc/cpuinfo", "CPU implementer", implementer, sizeof(implementer));
        /* 0x41 is Arm Ltd. */
        if (strcmp(implementer, "0x41") == 0) {
            snprintf(name, sizeof(name), "ARM");
        }
    }
    return (*env)->NewStringUTF(env, name);
}

JNIEXPORT void JNICALL ANTISPAM(AntiSpamTest)(JNIEnv *env, jobject thiz) {
    jobject target = antiSpamInstance != NULL ? antiSpamInstance : thiz;
    jclass clazz = (*env)->GetObjectClass(env, target);
    jmethodID log = (*env)->GetMethodID(env, clazz, "antiSpamLog", "(Ljava/lang/String;)V");
    char message[256];
    snprintf(message, sizeof(message), "native checks: tracer %d, magisk %d, zygisk %d, debug thread %d, adb %d",
             ANTISPAM(CheckTracerPid)(env, thiz), ANTISPAM(CheckMagiskPaths)(env, thiz),
             ANTISPAM(CheckZygiskInMaps)(env, thiz), ANTISPAM(CheckDebugThread)(env, thiz),
             ANTISPAM(CheckADBConnect)(env, thiz));
    (*env)->CallVoidMethod(env, target, log, (*env)->NewStringUTF(env, message));
}
