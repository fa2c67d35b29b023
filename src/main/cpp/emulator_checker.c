/*
 * Native side of EmulatorChecker (library "emulator_checker"): an x86 CPU means the game runs
 * on an emulator, since phones are ARM.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_bravalio_platform_android_emulator_checker_EmulatorChecker_isEmulator(JNIEnv *env, jclass clazz) {
#if defined(__i386__) || defined(__x86_64__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}
