/*
 * Stand-in for the SDK's native emulator check (libemulator_checker.so), which the first commit
 * does not ship. EmulatorChecker.isEmulator() answers whether this machine's CPU is an x86 one
 * (Android runs on x86 only in emulators), read from /proc/cpuinfo.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

JNIEXPORT jboolean JNICALL
Java_com_bravalio_platform_android_emulator_checker_EmulatorChecker_isEmulator(JNIEnv *env, jclass clazz) {
    FILE *cpuinfo = fopen("/proc/cpuinfo", "r");
    char line[512];
    jboolean x86 = JNI_FALSE;
    if (cpuinfo == NULL) {
        return JNI_FALSE;
    }
    while (fgets(line, sizeof(line), cpuinfo) != NULL) {
        /* x86 kernels name the CPU's vendor; ARM kernels list "CPU implementer" instead */
        if (strncmp(line, "vendor_id", 9) == 0) {
            x86 = JNI_TRUE;
            break;
        }
    }
    fclose(cpuinfo);
    return x86;
}
