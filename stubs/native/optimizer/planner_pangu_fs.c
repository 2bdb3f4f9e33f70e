/*
 * Stand-in for the planner's native directory lister of the distributed file system
 * (libplanner_pangu_file_system, loaded by
 * com.aliyun.odps.lot.cbo.plan.splitting.impl.pangu.JniSwiftPanguClient), used by input splitting.
 * The file system is a local directory, mapped the same way as the other file-system stand-ins:
 *   pangu://cluster/dir/   ${odps.pangu.root}/cluster/dir   (system property, default ./pangu)
 *   /dir/                  ${odps.pangu.root}/localcluster/dir
 * Paths holding a ".." element are refused. A listing holds the entries of one directory sorted by
 * name; directory names end with "/", files carry their size. listWithToken returns the entries
 * after the token, at most batchSize of them (batchSize <= 0: all); when more are left it appends
 * a file entry of size -1 whose name is the token for the next page. batchList lists several
 * directories (";"-separated) with names relative to the first of them. The relative id is not used.
 */
#define _DEFAULT_SOURCE
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define DEFAULT_CLUSTER "localcluster"
#define ENTRY_CLASS "com/aliyun/odps/lot/cbo/plan/splitting/impl/pangu/EntryStatus"

typedef struct {
  char *name;   /* with a trailing '/' for a directory */
  int is_dir;
  long long size;
} entry;

typedef struct {
  entry *items;
  size_t len, cap;
} entries;

static void throw_io(JNIEnv *env, const char *what, const char *path) {
  if ((*env)->ExceptionCheck(env)) {
    return;
  }
  char msg[4096];
  snprintf(msg, sizeof msg, "%s: %s", what, path);
  (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
}

static char *jstr(JNIEnv *env, jstring s) {
  if (s == NULL) {
    return strdup("");
  }
  const char *c = (*env)->GetStringUTFChars(env, s, NULL);
  char *copy = strdup(c);
  (*env)->ReleaseStringUTFChars(env, s, c);
  return copy;
}

static char *root_dir(JNIEnv *env) {
  jclass sys = (*env)->FindClass(env, "java/lang/System");
  jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
      "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
  jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
      (*env)->NewStringUTF(env, "odps.pangu.root"), (*env)->NewStringUTF(env, "./pangu"));
  if ((*env)->ExceptionCheck(env)) {
    return NULL;
  }
  return jstr(env, v);
}

static int has_dotdot(const char *p) {
  const char *s = p;
  while ((s = strstr(s, "..")) != NULL) {
    if ((s == p || s[-1] == '/') && (s[2] == '\0' || s[2] == '/')) {
      return 1;
    }
    s += 2;
  }
  return 0;
}

/* the local directory of a file-system path (malloc'd), or NULL with an exception thrown */
static char *to_local(JNIEnv *env, const char *path) {
  if (has_dotdot(path)) {
    throw_io(env, "Path holds '..'", path);
    return NULL;
  }
  char *root = root_dir(env);
  if (root == NULL) {
    return NULL;
  }
  const char *rest;
  const char *cluster = "";
  if (strncmp(path, "pangu://", 8) == 0) {
    rest = path + 8;
  } else if (path[0] == '/') {
    cluster = DEFAULT_CLUSTER;
    rest = path;
  } else {
    free(root);
    throw_io(env, "Not a pangu path", path);
    return NULL;
  }
  size_t len = strlen(root) + strlen(cluster) + strlen(rest) + 3;
  char *local = malloc(len);
  snprintf(local, len, "%s/%s%s%s", root, cluster, cluster[0] && rest[0] != '/' ? "/" : "", rest);
  free(root);
  return local;
}

static void add(entries *es, const char *name, int is_dir, long long size) {
  if (es->len == es->cap) {
    es->cap = es->cap ? es->cap * 2 : 16;
    es->items = realloc(es->items, es->cap * sizeof(entry));
  }
  size_t n = strlen(name);
  char *copy = malloc(n + 2);
  memcpy(copy, name, n);
  if (is_dir) {
    copy[n++] = '/';
  }
  copy[n] = '\0';
  es->items[es->len].name = copy;
  es->items[es->len].is_dir = is_dir;
  es->items[es->len].size = size;
  es->len++;
}

static void release(entries *es) {
  for (size_t i = 0; i < es->len; i++) {
    free(es->items[i].name);
  }
  free(es->items);
}

static int by_name(const void *a, const void *b) {
  return strcmp(((const entry *) a)->name, ((const entry *) b)->name);
}

/* reads one directory into es, names prefixed by prefix; 0 on success, -1 with an exception */
static int read_dir(JNIEnv *env, const char *path, const char *prefix, entries *es) {
  char *local = to_local(env, path);
  if (local == NULL) {
    return -1;
  }
  DIR *d = opendir(local);
  if (d == NULL) {
    throw_io(env, strerror(errno), path);
    free(local);
    return -1;
  }
  struct dirent *de;
  while ((de = readdir(d)) != NULL) {
    if (strcmp(de->d_name, ".") == 0 || strcmp(de->d_name, "..") == 0) {
      continue;
    }
    size_t len = strlen(local) + strlen(de->d_name) + 2;
    char *full = malloc(len);
    snprintf(full, len, "%s/%s", local, de->d_name);
    struct stat st;
    if (stat(full, &st) == 0) {
      size_t nlen = strlen(prefix) + strlen(de->d_name) + 1;
      char *name = malloc(nlen);
      snprintf(name, nlen, "%s%s", prefix, de->d_name);
      add(es, name, S_ISDIR(st.st_mode), S_ISDIR(st.st_mode) ? 0 : (long long) st.st_size);
      free(name);
    }
    free(full);
  }
  closedir(d);
  free(local);
  qsort(es->items, es->len, sizeof(entry), by_name);
  return 0;
}

/* EntryStatus[] of es[from, to), plus a continuation entry when token_name is not NULL */
static jobjectArray to_java(JNIEnv *env, entries *es, size_t from, size_t to,
                            const char *token_name) {
  jclass cls = (*env)->FindClass(env, ENTRY_CLASS);
  if (cls == NULL) {
    return NULL;
  }
  jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;ZJ)V");
  jsize n = (jsize) (to - from) + (token_name != NULL ? 1 : 0);
  jobjectArray arr = (*env)->NewObjectArray(env, n, cls, NULL);
  jsize k = 0;
  for (size_t i = from; i < to; i++) {
    jobject e = (*env)->NewObject(env, cls, ctor, (*env)->NewStringUTF(env, es->items[i].name),
        (jboolean) es->items[i].is_dir, (jlong) es->items[i].size);
    (*env)->SetObjectArrayElement(env, arr, k++, e);
    (*env)->DeleteLocalRef(env, e);
  }
  if (token_name != NULL) {
    jobject e = (*env)->NewObject(env, cls, ctor, (*env)->NewStringUTF(env, token_name),
        JNI_FALSE, (jlong) -1);
    (*env)->SetObjectArrayElement(env, arr, k, e);
  }
  return arr;
}

static jobjectArray page(JNIEnv *env, entries *es, const char *token, int batch) {
  size_t from = 0;
  if (token != NULL && token[0] != '\0') {
    while (from < es->len && strcmp(es->items[from].name, token) <= 0) {
      from++;
    }
  }
  size_t to = es->len;
  const char *next = NULL;
  if (batch > 0 && to - from > (size_t) batch) {
    to = from + (size_t) batch;
    next = es->items[to - 1].name;
  }
  return to_java(env, es, from, to, next);
}

JNIEXPORT jobjectArray JNICALL
Java_com_aliyun_odps_lot_cbo_plan_splitting_impl_pangu_JniSwiftPanguClient_list(
    JNIEnv *env, jobject self, jstring jpath, jstring rid) {
  char *path = jstr(env, jpath);
  entries es = {0};
  jobjectArray r = NULL;
  if (read_dir(env, path, "", &es) == 0) {
    r = page(env, &es, NULL, 0);
  }
  release(&es);
  free(path);
  return r;
}

JNIEXPORT jobjectArray JNICALL
Java_com_aliyun_odps_lot_cbo_plan_splitting_impl_pangu_JniSwiftPanguClient_listWithToken(
    JNIEnv *env, jobject self, jstring jpath, jstring rid, jstring jtoken, jint batch) {
  char *path = jstr(env, jpath);
  char *token = jstr(env, jtoken);
  entries es = {0};
  jobjectArray r = NULL;
  if (read_dir(env, path, "", &es) == 0) {
    r = page(env, &es, token, batch);
  }
  release(&es);
  free(token);
  free(path);
  return r;
}

JNIEXPORT jobjectArray JNICALL
Java_com_aliyun_odps_lot_cbo_plan_splitting_impl_pangu_JniSwiftPanguClient_batchList(
    JNIEnv *env, jobject self, jstring jpaths, jstring rid, jint batch) {
  char *paths = jstr(env, jpaths);
  entries es = {0};
  jobjectArray r = NULL;
  const char *first = NULL;
  int failed = 0;
  char *save = NULL;
  for (char *p = strtok_r(paths, ";", &save); p != NULL; p = strtok_r(NULL, ";", &save)) {
    const char *prefix = "";
    char *rel = NULL;
    if (first == NULL) {
      first = p;
    } else if (strncmp(p, first, strlen(first)) == 0) {
      prefix = rel = strdup(p + strlen(first));
    } else {
      prefix = p;
    }
    if (read_dir(env, p, prefix, &es) != 0) {
      failed = 1;
    }
    free(rel);
    if (failed) {
      break;
    }
  }
  if (!failed) {
    qsort(es.items, es.len, sizeof(entry), by_name);
    r = page(env, &es, NULL, batch);
  }
  release(&es);
  free(paths);
  return r;
}
