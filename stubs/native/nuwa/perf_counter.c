/*
 * Stand-in for the job perf counters of libodps_metastore_native used by
 * com.alibaba.alsario.shennong.perfcounter.PerfCounter and PerfCounterFactory. The counters live in
 * this process only: add/set/get work on a value and a base value per (counter, job, instance);
 * getJobCounters(job) lists "<counter>:<instance>=<value>"; clearJobCounters(job) drops a job's
 * counters. Storing counters to the naming service (close, closeAll, setNuwaAddressNative) has no
 * service here to go to and does nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct counter {
  char *name, *job, *instance;
  jlong value, base;
  struct counter *next;
};

static struct counter *counters = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *dup_string(JNIEnv *env, jstring s) {
  const char *c = s == NULL ? "" : (*env)->GetStringUTFChars(env, s, NULL);
  char *copy = strdup(c);
  if (s != NULL) {
    (*env)->ReleaseStringUTFChars(env, s, c);
  }
  return copy;
}

/* the counter of (name, job, instance), made on first use; caller holds lock */
static struct counter *find(JNIEnv *env, jstring name, jstring job, jstring instance) {
  char *n = dup_string(env, name), *j = dup_string(env, job), *i = dup_string(env, instance);
  for (struct counter *c = counters; c != NULL; c = c->next) {
    if (strcmp(c->name, n) == 0 && strcmp(c->job, j) == 0 && strcmp(c->instance, i) == 0) {
      free(n);
      free(j);
      free(i);
      return c;
    }
  }
  struct counter *c = calloc(1, sizeof(struct counter));
  c->name = n;
  c->job = j;
  c->instance = i;
  c->next = counters;
  counters = c;
  return c;
}

#define UPDATE(expr) \
  pthread_mutex_lock(&lock); \
  { struct counter *c = find(env, name, job, instance); expr; } \
  pthread_mutex_unlock(&lock);

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounter_add__JLjava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Z(
    JNIEnv *env, jobject self, jlong value, jstring name, jstring job, jstring instance, jboolean hasBase) {
  UPDATE(c->value += value)
}

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounter_addBase(
    JNIEnv *env, jobject self, jlong base, jstring name, jstring job, jstring instance, jboolean hasBase) {
  UPDATE(c->base += base)
}

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounter_add__JJLjava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Z(
    JNIEnv *env, jobject self, jlong value, jlong base, jstring name, jstring job, jstring instance, jboolean hasBase) {
  UPDATE(c->value += value; c->base += base)
}

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounter_set__JLjava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Z(
    JNIEnv *env, jobject self, jlong value, jstring name, jstring job, jstring instance, jboolean hasBase) {
  UPDATE(c->value = value)
}

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounter_setBase(
    JNIEnv *env, jobject self, jlong base, jstring name, jstring job, jstring instance, jboolean hasBase) {
  UPDATE(c->base = base)
}

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounter_set__JJLjava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Z(
    JNIEnv *env, jobject self, jlong value, jlong base, jstring name, jstring job, jstring instance, jboolean hasBase) {
  UPDATE(c->value = value; c->base = base)
}

JNIEXPORT jlong JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounter_get(
    JNIEnv *env, jobject self, jstring name, jstring job, jstring instance, jboolean hasBase) {
  jlong v = 0;
  UPDATE(v = c->value)
  return v;
}

JNIEXPORT jlong JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounter_getBase(
    JNIEnv *env, jobject self, jstring name, jstring job, jstring instance, jboolean hasBase) {
  jlong v = 0;
  UPDATE(v = c->base)
  return v;
}

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounter_close(
    JNIEnv *env, jobject self, jstring name, jstring job, jstring instance, jboolean hasBase) {
}

JNIEXPORT jobjectArray JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounterFactory_getJobCounters(
    JNIEnv *env, jclass cls, jstring job) {
  char *j = dup_string(env, job);
  jclass stringClass = (*env)->FindClass(env, "java/lang/String");
  pthread_mutex_lock(&lock);
  jsize n = 0;
  for (struct counter *c = counters; c != NULL; c = c->next) {
    if (strcmp(c->job, j) == 0) {
      n++;
    }
  }
  jobjectArray result = (*env)->NewObjectArray(env, n, stringClass, NULL);
  jsize k = 0;
  for (struct counter *c = counters; c != NULL; c = c->next) {
    if (strcmp(c->job, j) == 0) {
      size_t len = strlen(c->name) + strlen(c->instance) + 32;
      char *line = malloc(len);
      snprintf(line, len, "%s:%s=%lld", c->name, c->instance, (long long) c->value);
      (*env)->SetObjectArrayElement(env, result, k++, (*env)->NewStringUTF(env, line));
      free(line);
    }
  }
  pthread_mutex_unlock(&lock);
  free(j);
  return result;
}

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounterFactory_clearJobCounters(
    JNIEnv *env, jclass cls, jstring job) {
  char *j = dup_string(env, job);
  pthread_mutex_lock(&lock);
  struct counter **p = &counters;
  while (*p != NULL) {
    struct counter *c = *p;
    if (strcmp(c->job, j) == 0) {
      *p = c->next;
      free(c->name);
      free(c->job);
      free(c->instance);
      free(c);
    } else {
      p = &c->next;
    }
  }
  pthread_mutex_unlock(&lock);
  free(j);
}

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounterFactory_closeAll(
    JNIEnv *env, jclass cls, jstring instance) {
}

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounterFactory_setNuwaAddressNative(
    JNIEnv *env, jclass cls, jstring nuwaAddress, jstring counterCfgFile) {
}

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_shennong_perfcounter_PerfCounterFactory_setDefaultJobIdNative(
    JNIEnv *env, jclass cls, jstring jobId) {
}
