/*
 * Stand-in for the naming calls of libodps_metastore_native used by com.alibaba.alsario.nuwa.NuwaUtil.
 * The naming service is reached here through Java system properties (like the metadata stand-in
 * nuwa_address.c):
 *   bindAddress(ip, port, containerId)  sets   odps.nuwa.bind.<containerId> = tcp://<ip>:<port>
 *   unbindAddress(containerId)          clears odps.nuwa.bind.<containerId>
 *   getEndPoints(front, appName)        reads  odps.nuwa.endpoints.<appName> (comma separated;
 *                                       absent: an empty array)
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jstring key_of(JNIEnv *env, const char *prefix, jstring name) {
  const char *n = name == NULL ? "" : (*env)->GetStringUTFChars(env, name, NULL);
  size_t len = strlen(prefix) + strlen(n) + 1;
  char *buf = malloc(len);
  snprintf(buf, len, "%s%s", prefix, n);
  if (name != NULL) {
    (*env)->ReleaseStringUTFChars(env, name, n);
  }
  jstring key = (*env)->NewStringUTF(env, buf);
  free(buf);
  return key;
}

static jclass system_class(JNIEnv *env) {
  return (*env)->FindClass(env, "java/lang/System");
}

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_nuwa_NuwaUtil_bindAddress(JNIEnv *env, jobject self,
    jstring ip, jint port, jstring containerId) {
  const char *i = ip == NULL ? "" : (*env)->GetStringUTFChars(env, ip, NULL);
  char value[512];
  snprintf(value, sizeof(value), "tcp://%s:%d", i, (int) port);
  if (ip != NULL) {
    (*env)->ReleaseStringUTFChars(env, ip, i);
  }
  jclass sys = system_class(env);
  jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty",
      "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
  (*env)->CallStaticObjectMethod(env, sys, set, key_of(env, "odps.nuwa.bind.", containerId),
      (*env)->NewStringUTF(env, value));
}

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_nuwa_NuwaUtil_unbindAddress(JNIEnv *env, jobject self, jstring containerId) {
  jclass sys = system_class(env);
  jmethodID clear = (*env)->GetStaticMethodID(env, sys, "clearProperty",
      "(Ljava/lang/String;)Ljava/lang/String;");
  (*env)->CallStaticObjectMethod(env, sys, clear, key_of(env, "odps.nuwa.bind.", containerId));
}

JNIEXPORT jobjectArray JNICALL
Java_com_alibaba_alsario_nuwa_NuwaUtil_getEndPoints(JNIEnv *env, jobject self,
    jstring front, jstring appName) {
  jclass sys = system_class(env);
  jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
      "(Ljava/lang/String;)Ljava/lang/String;");
  jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
      key_of(env, "odps.nuwa.endpoints.", appName));
  jclass stringClass = (*env)->FindClass(env, "java/lang/String");
  if (value == NULL) {
    return (*env)->NewObjectArray(env, 0, stringClass, NULL);
  }
  jclass strClass = (*env)->GetObjectClass(env, value);
  jmethodID split = (*env)->GetMethodID(env, strClass, "split", "(Ljava/lang/String;)[Ljava/lang/String;");
  return (jobjectArray) (*env)->CallObjectMethod(env, value, split, (*env)->NewStringUTF(env, ","));
}
