/*
 * Stand-in for the distributed file system's native library of the mapreduce wrapper
 * (libodps_mapreduce, loaded by com.alibaba.alsario.common.LibraryLoader): the natives of
 * com.alibaba.alsario.pangu.PanguFileSystem and com.alibaba.alsario.pangu.PanguOutputStream.
 * The file system is a local directory, the same mapping the Java reader
 * (com.alibaba.alsario.pangu.PanguInputStream) uses:
 *   pangu://cluster/dir/file   ${odps.pangu.root}/cluster/dir/file   (system property, default ./pangu)
 *   /dir/file                  ${odps.pangu.root}/localcluster/dir/file (the default cluster)
 *   local://dir/file           dir/file (a plain local file)
 * Paths holding a ".." element are refused. Other notes:
 *   - temp files are chunkServer + fileGroup + "/" + index (as PanguInputStream opens them), a file
 *     group is the directory its name maps to;
 *   - a local file has one copy: statuses report min/max copy 1, setReplication only checks that
 *     the file exists;
 *   - output streams are FILE handles; open with overwrite false appends (PanguFileSystem.append);
 *     commitToPangu flushes and fsyncs;
 *   - batchOpen4Read/ByMeta check the files and return 0 handles: PanguInputStream opens its file
 *     itself; the meta file is not needed;
 *   - the temp root and prefix arguments of the status calls are not used: status paths are the
 *     given path (no trailing slash) and, for listings, path + "/" + name.
 */
#define _XOPEN_SOURCE 700
#define _DEFAULT_SOURCE
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <ftw.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define DEFAULT_CLUSTER "localcluster"

static void throw_io(JNIEnv *env, const char *cls, const char *what, const char *path) {
  if ((*env)->ExceptionCheck(env)) {
    return;
  }
  size_t len = strlen(what) + (path == NULL ? 0 : strlen(path)) + 3;
  char *msg = malloc(len);
  snprintf(msg, len, "%s%s%s", what, path == NULL ? "" : ": ", path == NULL ? "" : path);
  (*env)->ThrowNew(env, (*env)->FindClass(env, cls), msg);
  free(msg);
}

static void throw_errno(JNIEnv *env, const char *path) {
  throw_io(env, errno == ENOENT ? "java/io/FileNotFoundException" : "java/io/IOException",
           strerror(errno), path);
}

/* System.getProperty(key, def) as a malloc'd C string; NULL when it threw */
static char *get_property(JNIEnv *env, const char *key, const char *def) {
  jclass sys = (*env)->FindClass(env, "java/lang/System");
  jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
      "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
  jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
      (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, def));
  if ((*env)->ExceptionCheck(env)) {
    return NULL;
  }
  const char *c = (*env)->GetStringUTFChars(env, v, NULL);
  char *copy = strdup(c);
  (*env)->ReleaseStringUTFChars(env, v, c);
  return copy;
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

static char *join3(const char *a, const char *b, const char *c) {
  size_t len = strlen(a) + strlen(b) + strlen(c) + 1;
  char *r = malloc(len);
  snprintf(r, len, "%s%s%s", a, b, c);
  return r;
}

static void strip_slashes(char *p) {
  size_t l = strlen(p);
  while (l > 1 && p[l - 1] == '/') {
    p[--l] = '\0';
  }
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

/* the local file of a file-system path (malloc'd), or NULL with an exception thrown */
static char *to_local(JNIEnv *env, const char *path) {
  char *local;
  if (strncmp(path, "local://", 8) == 0) {
    local = strdup(path + 8);
  } else {
    char *root = get_property(env, "odps.pangu.root", "./pangu");
    if (root == NULL) {
      return NULL;
    }
    if (strncmp(path, "pangu://", 8) == 0) {
      local = join3(root, "/", path + 8);
    } else if (path[0] == '/') {
      local = join3(root, "/" DEFAULT_CLUSTER, path);
    } else {
      free(root);
      throw_io(env, "java/io/FileNotFoundException", "Not a pangu path", path);
      return NULL;
    }
    free(root);
    if (has_dotdot(path)) {
      free(local);
      throw_io(env, "java/io/FileNotFoundException", "Path outside the file system", path);
      return NULL;
    }
  }
  strip_slashes(local);
  return local;
}

static char *local_of(JNIEnv *env, jstring path) {
  char *p = jstr(env, path);
  char *local = to_local(env, p);
  free(p);
  return local;
}

/* the temp file chunkServer + fileGroup + "/" + index, as a file-system path (malloc'd) */
static char *temp_path(JNIEnv *env, jstring chunkServer, jstring fileGroup, jstring index) {
  char *cs = jstr(env, chunkServer), *fg = jstr(env, fileGroup), *ix = jstr(env, index);
  char *csfg = join3(cs, fg, "/");
  char *p = join3(csfg, ix, "");
  free(cs);
  free(fg);
  free(ix);
  free(csfg);
  return p;
}

/* mkdir -p; 0 on success */
static int make_dirs(const char *dir) {
  char *p = strdup(dir);
  for (char *s = p + 1; *s; s++) {
    if (*s == '/') {
      *s = '\0';
      if (mkdir(p, 0777) != 0 && errno != EEXIST) {
        free(p);
        return -1;
      }
      *s = '/';
    }
  }
  int rc = mkdir(p, 0777);
  struct stat st;
  rc = (rc == 0 || (errno == EEXIST && stat(p, &st) == 0 && S_ISDIR(st.st_mode))) ? 0 : -1;
  if (rc != 0 && errno == EEXIST) {
    errno = ENOTDIR;
  }
  free(p);
  return rc;
}

static int make_parent(const char *file) {
  char *p = strdup(file);
  char *slash = strrchr(p, '/');
  int rc = 0;
  if (slash != NULL && slash != p) {
    *slash = '\0';
    rc = make_dirs(p);
  }
  free(p);
  return rc;
}

static int remove_one(const char *path, const struct stat *st, int flag, struct FTW *ftw) {
  (void) st;
  (void) flag;
  (void) ftw;
  return remove(path);
}

static jboolean remove_tree(JNIEnv *env, const char *local) {
  struct stat st;
  if (lstat(local, &st) != 0) {
    return JNI_FALSE;
  }
  if (nftw(local, remove_one, 16, FTW_DEPTH | FTW_PHYS) != 0) {
    throw_errno(env, local);
    return JNI_FALSE;
  }
  return JNI_TRUE;
}

static jobject make_status(JNIEnv *env, const char *path, const struct stat *st) {
  jclass cls = (*env)->FindClass(env, "com/alibaba/alsario/pangu/PanguFileStatus");
  jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(ZIIJJJLjava/lang/String;)V");
  jboolean dir = S_ISDIR(st->st_mode) ? JNI_TRUE : JNI_FALSE;
  jlong length = dir ? 0 : (jlong) st->st_size;
  jlong ctime = (jlong) st->st_ctim.tv_sec * 1000 + st->st_ctim.tv_nsec / 1000000;
  jlong mtime = (jlong) st->st_mtim.tv_sec * 1000 + st->st_mtim.tv_nsec / 1000000;
  return (*env)->NewObject(env, cls, ctor, dir, 1, 1, length, ctime, mtime,
                           (*env)->NewStringUTF(env, path));
}

/* the status of a path; FileNotFoundException when it is missing */
static jobject status_of(JNIEnv *env, jstring jpath) {
  char *local = local_of(env, jpath);
  if (local == NULL) {
    return NULL;
  }
  char *path = jstr(env, jpath);
  strip_slashes(path);
  struct stat st;
  jobject r = NULL;
  if (stat(local, &st) != 0) {
    throw_errno(env, path);
  } else {
    r = make_status(env, path, &st);
  }
  free(path);
  free(local);
  return r;
}

/* ---- PanguFileSystem ---- */

JNIEXPORT jlong JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_getFileLength(
    JNIEnv *env, jclass cls, jstring path) {
  (void) cls;
  char *local = local_of(env, path);
  if (local == NULL) {
    return 0;
  }
  struct stat st;
  jlong r = 0;
  if (stat(local, &st) != 0) {
    throw_errno(env, local);
  } else if (!S_ISDIR(st.st_mode)) {
    r = (jlong) st.st_size;
  }
  free(local);
  return r;
}

JNIEXPORT jobject JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_getFileStatus(
    JNIEnv *env, jobject self, jstring path, jstring prefix, jstring tempPath) {
  (void) self;
  (void) prefix;
  (void) tempPath;
  return status_of(env, path);
}

JNIEXPORT jobject JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_getDirectoryStatus(
    JNIEnv *env, jobject self, jstring path, jstring prefix, jstring tempPath) {
  (void) self;
  (void) prefix;
  (void) tempPath;
  return status_of(env, path);
}

JNIEXPORT jobjectArray JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_listStatus(
    JNIEnv *env, jobject self, jstring jpath, jstring prefix, jstring tempPath) {
  (void) self;
  (void) prefix;
  (void) tempPath;
  char *local = local_of(env, jpath);
  if (local == NULL) {
    return NULL;
  }
  jclass cls = (*env)->FindClass(env, "com/alibaba/alsario/pangu/PanguFileStatus");
  char *path = jstr(env, jpath);
  strip_slashes(path);
  jobjectArray r = NULL;
  struct stat st;
  if (stat(local, &st) != 0) {
    throw_errno(env, path);
  } else if (!S_ISDIR(st.st_mode)) {
    r = (*env)->NewObjectArray(env, 1, cls, make_status(env, path, &st));
  } else {
    struct dirent **names;
    int n = scandir(local, &names, NULL, alphasort);
    if (n < 0) {
      throw_errno(env, path);
    } else {
      int count = 0;
      for (int i = 0; i < n; i++) {
        if (strcmp(names[i]->d_name, ".") != 0 && strcmp(names[i]->d_name, "..") != 0) {
          count++;
        }
      }
      r = (*env)->NewObjectArray(env, count, cls, NULL);
      int k = 0;
      const char *sep = strcmp(path, "/") == 0 || path[strlen(path) - 1] == '/' ? "" : "/";
      for (int i = 0; i < n; i++) {
        const char *name = names[i]->d_name;
        if (strcmp(name, ".") != 0 && strcmp(name, "..") != 0) {
          char *childLocal = join3(local, "/", name);
          char *childPath = join3(path, sep, name);
          struct stat cst;
          if (stat(childLocal, &cst) == 0) {
            jobject s = make_status(env, childPath, &cst);
            (*env)->SetObjectArrayElement(env, r, k++, s);
            (*env)->DeleteLocalRef(env, s);
          }
          free(childLocal);
          free(childPath);
        }
        free(names[i]);
      }
      free(names);
      if (k < count) {
        /* an entry vanished while listing */
        jobjectArray shorter = (*env)->NewObjectArray(env, k, cls, NULL);
        for (int i = 0; i < k; i++) {
          (*env)->SetObjectArrayElement(env, shorter, i, (*env)->GetObjectArrayElement(env, r, i));
        }
        r = shorter;
      }
    }
  }
  free(path);
  free(local);
  return r;
}

JNIEXPORT jboolean JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_deleteFile(
    JNIEnv *env, jobject self, jstring path) {
  (void) self;
  char *local = local_of(env, path);
  if (local == NULL) {
    return JNI_FALSE;
  }
  jboolean r = JNI_TRUE;
  if (unlink(local) != 0) {
    if (errno != ENOENT) {
      throw_errno(env, local);
    }
    r = JNI_FALSE;
  }
  free(local);
  return r;
}

JNIEXPORT jboolean JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_deleteDirectory(
    JNIEnv *env, jobject self, jstring path) {
  (void) self;
  char *local = local_of(env, path);
  if (local == NULL) {
    return JNI_FALSE;
  }
  jboolean r = remove_tree(env, local);
  free(local);
  return r;
}

JNIEXPORT jboolean JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_isDirectory(
    JNIEnv *env, jobject self, jstring path) {
  (void) self;
  char *local = local_of(env, path);
  if (local == NULL) {
    return JNI_FALSE;
  }
  struct stat st;
  jboolean r = stat(local, &st) == 0 && S_ISDIR(st.st_mode) ? JNI_TRUE : JNI_FALSE;
  free(local);
  return r;
}

JNIEXPORT jboolean JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_exists(
    JNIEnv *env, jobject self, jstring path) {
  (void) self;
  char *local = local_of(env, path);
  if (local == NULL) {
    return JNI_FALSE;
  }
  struct stat st;
  jboolean r = stat(local, &st) == 0 ? JNI_TRUE : JNI_FALSE;
  free(local);
  return r;
}

JNIEXPORT jboolean JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_setReplication(
    JNIEnv *env, jobject self, jstring path, jshort replication, jshort minReplication) {
  (void) self;
  (void) replication;
  (void) minReplication;
  char *local = local_of(env, path);
  if (local == NULL) {
    return JNI_FALSE;
  }
  struct stat st;
  jboolean r = stat(local, &st) == 0 && S_ISREG(st.st_mode) ? JNI_TRUE : JNI_FALSE;
  free(local);
  return r;
}

JNIEXPORT jboolean JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_mkdirs(
    JNIEnv *env, jobject self, jstring path) {
  (void) self;
  char *local = local_of(env, path);
  if (local == NULL) {
    return JNI_FALSE;
  }
  jboolean r = JNI_TRUE;
  if (make_dirs(local) != 0) {
    throw_errno(env, local);
    r = JNI_FALSE;
  }
  free(local);
  return r;
}

/* rename src to dst (its parent made first); false when src is missing or dst exists */
static jboolean rename_path(JNIEnv *env, jstring src, jstring dst, int wantDir) {
  char *from = local_of(env, src);
  if (from == NULL) {
    return JNI_FALSE;
  }
  char *to = local_of(env, dst);
  if (to == NULL) {
    free(from);
    return JNI_FALSE;
  }
  jboolean r = JNI_FALSE;
  struct stat st;
  if (stat(from, &st) == 0 && (S_ISDIR(st.st_mode) ? 1 : 0) == wantDir && stat(to, &st) != 0) {
    if (make_parent(to) != 0 || rename(from, to) != 0) {
      throw_errno(env, to);
    } else {
      r = JNI_TRUE;
    }
  }
  free(from);
  free(to);
  return r;
}

JNIEXPORT jboolean JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_renameFile(
    JNIEnv *env, jobject self, jstring src, jstring dst) {
  (void) self;
  return rename_path(env, src, dst, 0);
}

JNIEXPORT jboolean JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_renameDirectory(
    JNIEnv *env, jobject self, jstring src, jstring dst) {
  (void) self;
  return rename_path(env, src, dst, 1);
}

JNIEXPORT jobject JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_getTempFileStatus(
    JNIEnv *env, jobject self, jstring chunkServer, jstring fileGroup, jstring index,
    jstring securityToken) {
  (void) self;
  (void) securityToken;
  char *p = temp_path(env, chunkServer, fileGroup, index);
  jobject r = status_of(env, (*env)->NewStringUTF(env, p));
  free(p);
  return r;
}

JNIEXPORT void JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_deleteTempFile(
    JNIEnv *env, jobject self, jstring chunkServer, jstring fileGroup, jstring index,
    jstring securityToken) {
  (void) securityToken;
  char *p = temp_path(env, chunkServer, fileGroup, index);
  Java_com_alibaba_alsario_pangu_PanguFileSystem_deleteFile(env, self, (*env)->NewStringUTF(env, p));
  free(p);
}

JNIEXPORT jboolean JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_createFileGroup(
    JNIEnv *env, jobject self, jstring fileGroup) {
  return Java_com_alibaba_alsario_pangu_PanguFileSystem_mkdirs(env, self, fileGroup);
}

JNIEXPORT jboolean JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_deleteFileGroup(
    JNIEnv *env, jobject self, jstring fileGroup) {
  return Java_com_alibaba_alsario_pangu_PanguFileSystem_deleteDirectory(env, self, fileGroup);
}

JNIEXPORT jboolean JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_isFileGroupExist(
    JNIEnv *env, jobject self, jstring fileGroup) {
  return Java_com_alibaba_alsario_pangu_PanguFileSystem_isDirectory(env, self, fileGroup);
}

/* ---- output streams: the handle is a FILE * ---- */

static jlong open_out(JNIEnv *env, jstring path, jboolean overwrite) {
  char *local = local_of(env, path);
  if (local == NULL) {
    return 0;
  }
  FILE *f = NULL;
  if (make_parent(local) != 0 || (f = fopen(local, overwrite ? "wb" : "ab")) == NULL) {
    throw_errno(env, local);
  }
  free(local);
  return (jlong) (intptr_t) f;
}

static FILE *handle_of(JNIEnv *env, jobject stream) {
  jclass cls = (*env)->FindClass(env, "com/alibaba/alsario/pangu/PanguOutputStream");
  jfieldID fid = (*env)->GetFieldID(env, cls, "nativeOutputStreamHandle", "J");
  FILE *f = (FILE *) (intptr_t) (*env)->GetLongField(env, stream, fid);
  if (f == NULL) {
    throw_io(env, "java/io/IOException", "Stream closed", NULL);
  }
  return f;
}

JNIEXPORT jlongArray JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_batchOpen4Write(
    JNIEnv *env, jclass cls, jobjectArray paths, jboolean overwrite, jint replication,
    jint minReplication, jstring appName, jstring partName) {
  (void) cls;
  (void) replication;
  (void) minReplication;
  (void) appName;
  (void) partName;
  jsize n = (*env)->GetArrayLength(env, paths);
  jlong *handles = calloc(n == 0 ? 1 : n, sizeof(jlong));
  for (jsize i = 0; i < n; i++) {
    handles[i] = open_out(env, (jstring) (*env)->GetObjectArrayElement(env, paths, i), overwrite);
    if ((*env)->ExceptionCheck(env)) {
      for (jsize j = 0; j < i; j++) {
        fclose((FILE *) (intptr_t) handles[j]);
      }
      free(handles);
      return NULL;
    }
  }
  jlongArray r = (*env)->NewLongArray(env, n);
  (*env)->SetLongArrayRegion(env, r, 0, n, handles);
  free(handles);
  return r;
}

JNIEXPORT jlongArray JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_batchOpen4Read(
    JNIEnv *env, jclass cls, jobjectArray paths) {
  (void) cls;
  jsize n = (*env)->GetArrayLength(env, paths);
  for (jsize i = 0; i < n; i++) {
    char *local = local_of(env, (jstring) (*env)->GetObjectArrayElement(env, paths, i));
    if (local == NULL) {
      return NULL;
    }
    struct stat st;
    if (stat(local, &st) != 0 || !S_ISREG(st.st_mode)) {
      throw_io(env, "java/io/FileNotFoundException", "No such file", local);
      free(local);
      return NULL;
    }
    free(local);
  }
  return (*env)->NewLongArray(env, n);
}

JNIEXPORT jlongArray JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_batchOpen4ReadByMeta(
    JNIEnv *env, jclass cls, jobjectArray paths, jstring metaFile) {
  (void) metaFile;
  return Java_com_alibaba_alsario_pangu_PanguFileSystem_batchOpen4Read(env, cls, paths);
}

JNIEXPORT void JNICALL Java_com_alibaba_alsario_pangu_PanguFileSystem_batchClose(
    JNIEnv *env, jclass cls, jlongArray handles) {
  (void) cls;
  jsize n = (*env)->GetArrayLength(env, handles);
  jlong *h = (*env)->GetLongArrayElements(env, handles, NULL);
  int failed = 0;
  for (jsize i = 0; i < n; i++) {
    if (h[i] != 0 && fclose((FILE *) (intptr_t) h[i]) != 0) {
      failed = errno;
    }
  }
  (*env)->ReleaseLongArrayElements(env, handles, h, JNI_ABORT);
  if (failed) {
    errno = failed;
    throw_errno(env, NULL);
  }
}

JNIEXPORT jlong JNICALL Java_com_alibaba_alsario_pangu_PanguOutputStream_open(
    JNIEnv *env, jobject self, jstring path, jboolean overwrite, jshort minReplication,
    jshort replication, jstring app, jstring part) {
  (void) self;
  (void) minReplication;
  (void) replication;
  (void) app;
  (void) part;
  return open_out(env, path, overwrite);
}

JNIEXPORT jlong JNICALL Java_com_alibaba_alsario_pangu_PanguOutputStream_openTempFile(
    JNIEnv *env, jobject self, jstring chunkServer, jstring fileGroup, jstring index,
    jstring securityToken, jint maxCopy) {
  (void) self;
  (void) securityToken;
  (void) maxCopy;
  char *p = temp_path(env, chunkServer, fileGroup, index);
  jlong h = open_out(env, (*env)->NewStringUTF(env, p), JNI_TRUE);
  free(p);
  return h;
}

JNIEXPORT void JNICALL Java_com_alibaba_alsario_pangu_PanguOutputStream_writeToPangu(
    JNIEnv *env, jobject self, jbyteArray b, jint off, jint len, jboolean needFlush) {
  FILE *f = handle_of(env, self);
  if (f == NULL) {
    return;
  }
  jbyte *buf = malloc(len == 0 ? 1 : (size_t) len);
  (*env)->GetByteArrayRegion(env, b, off, len, buf);
  if (!(*env)->ExceptionCheck(env)) {
    if (fwrite(buf, 1, (size_t) len, f) != (size_t) len || (needFlush && fflush(f) != 0)) {
      throw_errno(env, NULL);
    }
  }
  free(buf);
}

JNIEXPORT void JNICALL Java_com_alibaba_alsario_pangu_PanguOutputStream_commitToPangu(
    JNIEnv *env, jobject self) {
  FILE *f = handle_of(env, self);
  if (f != NULL && (fflush(f) != 0 || fsync(fileno(f)) != 0)) {
    throw_errno(env, NULL);
  }
}

JNIEXPORT void JNICALL Java_com_alibaba_alsario_pangu_PanguOutputStream_close(
    JNIEnv *env, jobject self, jstring path) {
  FILE *f = handle_of(env, self);
  if (f == NULL) {
    return;
  }
  jclass cls = (*env)->FindClass(env, "com/alibaba/alsario/pangu/PanguOutputStream");
  (*env)->SetLongField(env, self, (*env)->GetFieldID(env, cls, "nativeOutputStreamHandle", "J"), 0);
  if (fclose(f) != 0) {
    char *p = jstr(env, path);
    throw_errno(env, p);
    free(p);
  }
}
