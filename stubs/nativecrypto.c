/*
 * Stand-in for the game's native library nativecrypto, which cannot be had here.
 * It keeps the AssetManager that ReadAsset hands it and returns an asset's bytes as they
 * are stored, read through AssetManager.open. It decodes nothing.
 */
#include <jni.h>
#include <stdlib.h>

static jobject assetManager;

JNIEXPORT void JNICALL Java_com_teltanex_unityplugins_ReadAsset_nativeSetAssetManager(JNIEnv *env, jobject thiz, jobject manager) {
    if (assetManager != NULL) {
        (*env)->DeleteGlobalRef(env, assetManager);
    }
    assetManager = (*env)->NewGlobalRef(env, manager);
}

JNIEXPORT jbyteArray JNICALL Java_com_teltanex_unityplugins_ReadAsset_fileRead(JNIEnv *env, jobject thiz, jstring filename) {
    jclass managerClass = (*env)->GetObjectClass(env, assetManager);
    jmethodID open = (*env)->GetMethodID(env, managerClass, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject input = (*env)->CallObjectMethod(env, assetManager, open, filename);
    if ((*env)->ExceptionCheck(env)) {
        return NULL; /* the IOException of a missing asset reaches the caller */
    }
    jclass inputClass = (*env)->GetObjectClass(env, input);
    jmethodID read = (*env)->GetMethodID(env, inputClass, "read", "([B)I");
    jmethodID close = (*env)->GetMethodID(env, inputClass, "close", "()V");
    jbyteArray chunk = (*env)->NewByteArray(env, 4096);
    char *bytes = NULL;
    jsize size = 0;
    jint count;
    while ((count = (*env)->CallIntMethod(env, input, read, chunk)) > 0) {
        bytes = realloc(bytes, size + count);
        (*env)->GetByteArrayRegion(env, chunk, 0, count, (jbyte *) bytes + size);
        size += count;
    }
    (*env)->CallVoidMethod(env, input, close);
    jbyteArray result = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) bytes);
    free(bytes);
    return result;
}
