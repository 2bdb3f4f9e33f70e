/*
 * Stand-in for the native tracing library of the metadata clients (libodps_metastore_native):
 * com.aliyun.odps.metadata.tracing.RequestInterval. There is no tracing system here, so an
 * interval carries the caller's tracing carrier on unchanged and closing it does nothing.
 */
#include <jni.h>

static jlong next_handle = 0;

JNIEXPORT jobject JNICALL
Java_com_aliyun_odps_metadata_tracing_RequestInterval_getInterval(JNIEnv *env, jclass cls,
    jstring carrier, jstring module, jstring api, jstring actionInfo) {
  jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(JLjava/lang/String;)V");
  if (ctor == NULL) {
    return NULL;
  }
  jstring c = carrier != NULL ? carrier : (*env)->NewStringUTF(env, "");
  return (*env)->NewObject(env, cls, ctor, (jlong) __sync_add_and_fetch(&next_handle, 1), c);
}

JNIEXPORT void JNICALL
Java_com_aliyun_odps_metadata_tracing_RequestInterval_closeInterval(JNIEnv *env, jclass cls,
    jlong interval) {
}
