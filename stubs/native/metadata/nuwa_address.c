/*
 * Stand-in for the naming-service lookups of the metadata clients (libmetadata_nuwa_addr_native):
 * com.aliyun.odps.metadata.common.NuwaAddressHelper. The naming service is not here; each lookup
 * reads a Java system property instead (lists are comma separated, e.g. tcp://127.0.0.1:9083):
 *   getEndPoints(url)                          odps.nuwa.endpoints
 *   getHiveRealPorts(port), getHiveRealPortsFromServiceConfig()
 *                                              odps.nuwa.metastore.endpoints
 *   getCatalogThriftPortsFromServiceConfig()   odps.nuwa.catalog.endpoints
 *   getMetaServerThriftPortsFromServiceConfig() odps.nuwa.metaserver.endpoints
 *   getDefaultCluster(odps)                    odps.nuwa.default.cluster
 *   getEndPoint(name)                          odps.nuwa.endpoint.<name>
 *   getClusterNuwaAddress(cluster)             odps.nuwa.cluster.<cluster>
 * register(service, endpoint) sets odps.nuwa.endpoint.<service>; unregister clears it; init reads
 * nothing. A missing property answers an empty list (or null for a single value).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static jstring get_property(JNIEnv *env, const char *key) {
  jclass sys = (*env)->FindClass(env, "java/lang/System");
  jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                            "(Ljava/lang/String;)Ljava/lang/String;");
  jstring k = (*env)->NewStringUTF(env, key);
  return (jstring) (*env)->CallStaticObjectMethod(env, sys, get, k);
}

static void set_property(JNIEnv *env, jstring key, jstring value) {
  jclass sys = (*env)->FindClass(env, "java/lang/System");
  if (value != NULL) {
    jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty",
        "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, sys, set, key, value);
  } else {
    jmethodID clear = (*env)->GetStaticMethodID(env, sys, "clearProperty",
        "(Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, sys, clear, key);
  }
}

/* "<prefix><name>" as a Java string */
static jstring key_of(JNIEnv *env, const char *prefix, jstring name) {
  const char *n = name == NULL ? "" : (*env)->GetStringUTFChars(env, name, NULL);
  size_t len = strlen(prefix) + strlen(n) + 1;
  char *buf = malloc(len);
  strcpy(buf, prefix);
  strcat(buf, n);
  if (name != NULL) {
    (*env)->ReleaseStringUTFChars(env, name, n);
  }
  jstring k = (*env)->NewStringUTF(env, buf);
  free(buf);
  return k;
}

static jstring get_property_of(JNIEnv *env, const char *prefix, jstring name) {
  jclass sys = (*env)->FindClass(env, "java/lang/System");
  jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                            "(Ljava/lang/String;)Ljava/lang/String;");
  return (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key_of(env, prefix, name));
}

/* the comma separated property as String[], blanks dropped */
static jobjectArray list_property(JNIEnv *env, const char *key) {
  jclass str = (*env)->FindClass(env, "java/lang/String");
  jstring value = get_property(env, key);
  if (value == NULL) {
    return (*env)->NewObjectArray(env, 0, str, NULL);
  }
  const char *v = (*env)->GetStringUTFChars(env, value, NULL);
  char *copy = strdup(v);
  (*env)->ReleaseStringUTFChars(env, value, v);
  int count = 0;
  char *items[256];
  char *save = NULL;
  for (char *t = strtok_r(copy, ",", &save); t != NULL && count < 256; t = strtok_r(NULL, ",", &save)) {
    while (*t == ' ') {
      t++;
    }
    size_t l = strlen(t);
    while (l > 0 && t[l - 1] == ' ') {
      t[--l] = '\0';
    }
    if (l > 0) {
      items[count++] = t;
    }
  }
  jobjectArray arr = (*env)->NewObjectArray(env, count, str, NULL);
  for (int i = 0; i < count; i++) {
    (*env)->SetObjectArrayElement(env, arr, i, (*env)->NewStringUTF(env, items[i]));
  }
  free(copy);
  return arr;
}

#define HELPER(name) Java_com_aliyun_odps_metadata_common_NuwaAddressHelper_##name

JNIEXPORT void JNICALL HELPER(register)(JNIEnv *env, jobject self, jstring service, jstring endpoint) {
  set_property(env, key_of(env, "odps.nuwa.endpoint.", service), endpoint);
}

JNIEXPORT void JNICALL HELPER(unregister)(JNIEnv *env, jobject self, jstring service) {
  set_property(env, key_of(env, "odps.nuwa.endpoint.", service), NULL);
}

JNIEXPORT jstring JNICALL HELPER(getEndPoint)(JNIEnv *env, jobject self, jstring name) {
  return get_property_of(env, "odps.nuwa.endpoint.", name);
}

JNIEXPORT jobjectArray JNICALL HELPER(getEndPoints)(JNIEnv *env, jobject self, jstring pattern) {
  return list_property(env, "odps.nuwa.endpoints");
}

JNIEXPORT jobjectArray JNICALL HELPER(getCatalogThriftPortsFromServiceConfig)(JNIEnv *env, jobject self) {
  return list_property(env, "odps.nuwa.catalog.endpoints");
}

JNIEXPORT jobjectArray JNICALL HELPER(getHiveRealPorts)(JNIEnv *env, jobject self, jstring port) {
  return list_property(env, "odps.nuwa.metastore.endpoints");
}

JNIEXPORT jobjectArray JNICALL HELPER(getHiveRealPortsFromServiceConfig)(JNIEnv *env, jobject self) {
  return list_property(env, "odps.nuwa.metastore.endpoints");
}

JNIEXPORT jobjectArray JNICALL HELPER(getDefaultCluster)(JNIEnv *env, jobject self, jstring odps) {
  return list_property(env, "odps.nuwa.default.cluster");
}

JNIEXPORT jstring JNICALL HELPER(getClusterNuwaAddress)(JNIEnv *env, jobject self, jstring cluster) {
  return get_property_of(env, "odps.nuwa.cluster.", cluster);
}

JNIEXPORT void JNICALL HELPER(init)(JNIEnv *env, jobject self, jobjectArray configFiles) {
}

JNIEXPORT jobjectArray JNICALL HELPER(getMetaServerThriftPortsFromServiceConfig)(JNIEnv *env, jobject self) {
  return list_property(env, "odps.nuwa.metaserver.endpoints");
}
