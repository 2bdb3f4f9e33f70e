/*
 * Stand-in for the native user-code runtime of the SQL engine (libudf_runtime_jni and
 * libudf_runtime_jni_for_execution_engine), which hosts the JVM and backs the native methods of
 * com.aliyun.odps.udf.impl.* and com.aliyun.odps.runtime.jni.*. There is no engine here: the
 * liveness call does nothing, the engine has no settings, no tokens and no tables to give, and
 * calls that hand rows or buffers to the engine are refused with UnsupportedOperationException.
 *
 * Two pieces do work, so that a host (a test playing the engine) can drive the Java side:
 *  - recordMemoryUsed adds the bytes to the int64 counter the quota-manager pointer points at;
 *  - NativeCursor._next serves batches laid out in memory by the host. The cursor pointer points
 *    at four int64: number of batches, index of the next batch, number of columns, pointer to the
 *    batches. Each batch is int64 rows, int64 status (Result.Status ordinal), int64 pointer to
 *    one validity byte per row (0: all rows valid), then one int64 per column: the address of
 *    the column (a pointer to the data followed by a pointer to the null bytes). For each batch
 *    the columns and validity are handed to the cursor through setColumnAddress and
 *    setIsValidVectorAddress, and rows and status are returned as (rows << 32) | status. After
 *    the last batch it returns 0 rows with status NO_MORE.
 */
#include <jni.h>
#include <stdint.h>

static void refuse(JNIEnv *env, const char *what) {
  jclass ex = (*env)->FindClass(env, "java/lang/UnsupportedOperationException");
  if (ex != NULL) {
    (*env)->ThrowNew(env, ex, what);
  }
}

/* com.aliyun.odps.udf.impl.NativeExecutionContext */

JNIEXPORT void JNICALL
Java_com_aliyun_odps_udf_impl_NativeExecutionContext_claimAlive(JNIEnv *env, jobject self) {
}

JNIEXPORT jstring JNICALL
Java_com_aliyun_odps_udf_impl_NativeExecutionContext_getConfiguration(JNIEnv *env, jobject self,
    jstring key) {
  return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_aliyun_odps_udf_impl_NativeExecutionContext_getImpersonateToken(JNIEnv *env,
    jobject self, jstring authority) {
  return NULL;
}

/* com.aliyun.odps.udf.impl.NativeStsTokenFetcher: no object-store credentials here */

JNIEXPORT jbyteArray JNICALL
Java_com_aliyun_odps_udf_impl_NativeStsTokenFetcher_fetchToken(JNIEnv *env, jobject self) {
  return NULL;
}

/* rows and buffers handed to the engine */

JNIEXPORT void JNICALL
Java_com_aliyun_odps_udf_impl_NativeUDTFCollector__1collect(JNIEnv *env, jobject self,
    jobjectArray args) {
  refuse(env, "no engine to collect rows");
}

JNIEXPORT void JNICALL
Java_com_aliyun_odps_udf_impl_argpass_ArgumentsBuffer_updateNativePointer(JNIEnv *env,
    jobject self, jobject buf, jint oldSize, jint newSize, jlong nativeptr) {
}

JNIEXPORT void JNICALL
Java_com_aliyun_odps_udf_impl_batch_BatchUDTFCollector__1emit(JNIEnv *env, jobject self,
    jlong forwardPtr, jlong taskPtr, jint emittedCount, jint emittedSize) {
  refuse(env, "no engine to emit rows");
}

JNIEXPORT void JNICALL
Java_com_aliyun_odps_udf_impl_batch_BatchUDTFCollector_updateNativePointer(JNIEnv *env,
    jobject self, jint oldSize, jint newSize, jint flag, jlong updateBufferPtr, jlong taskPtr) {
}

JNIEXPORT jint JNICALL
Java_com_aliyun_odps_udf_impl_batch_BatchNativePuller_fetchRows(JNIEnv *env, jobject self,
    jlong fetchBufPtr) {
  refuse(env, "no engine to fetch rows");
  return 0;
}

JNIEXPORT void JNICALL
Java_com_aliyun_odps_udf_impl_batch_BatchNativePuller_updateNativePointer(JNIEnv *env,
    jobject self, jint oldSize, jint newSize, jint flag, jlong updateBufferPtr, jlong taskPtr) {
}

JNIEXPORT void JNICALL
Java_com_aliyun_odps_udf_impl_batch_RowsCollectorForEE__1dump(JNIEnv *env, jobject self,
    jlong forwardPtr, jlong objectPtr, jint rowCount) {
  refuse(env, "no engine to dump rows to");
}

/* com.aliyun.odps.runtime.jni.JNIUtils */

JNIEXPORT void JNICALL
Java_com_aliyun_odps_runtime_jni_JNIUtils_dumpView(JNIEnv *env, jclass cls, jlong dumpfun,
    jlong objectPtr, jint count) {
  refuse(env, "no engine to dump a view to");
}

JNIEXPORT void JNICALL
Java_com_aliyun_odps_runtime_jni_JNIUtils_recordMemoryUsed(JNIEnv *env, jclass cls,
    jlong quotaManagerPtr, jlong bytes) {
  if (quotaManagerPtr != 0) {
    __sync_add_and_fetch((int64_t *) (intptr_t) quotaManagerPtr, (int64_t) bytes);
  }
}

/* com.aliyun.odps.runtime.jni.NativeCursor */

JNIEXPORT jlong JNICALL
Java_com_aliyun_odps_runtime_jni_NativeCursor__1next(JNIEnv *env, jobject self, jlong ptr,
    jint idx, jint batchSize) {
  int64_t *cursor = (int64_t *) (intptr_t) ptr;
  int64_t nbatches = cursor[0];
  int64_t next = cursor[1];
  int64_t ncols = cursor[2];
  int64_t *batch;
  jclass cls;
  jmethodID setColumn, setValid;
  int64_t c;

  if (next >= nbatches) {
    return 2; /* NO_MORE, no rows */
  }
  batch = ((int64_t *) (intptr_t) cursor[3]) + next * (3 + ncols);
  cls = (*env)->GetObjectClass(env, self);
  setColumn = (*env)->GetMethodID(env, cls, "setColumnAddress", "(IJ)V");
  setValid = (*env)->GetMethodID(env, cls, "setIsValidVectorAddress", "(J)V");
  if (setColumn == NULL || setValid == NULL) {
    return 0;
  }
  for (c = 0; c < ncols; c++) {
    (*env)->CallVoidMethod(env, self, setColumn, (jint) c, (jlong) batch[3 + c]);
    if ((*env)->ExceptionCheck(env)) {
      return 0;
    }
  }
  (*env)->CallVoidMethod(env, self, setValid, (jlong) batch[2]);
  if ((*env)->ExceptionCheck(env)) {
    return 0;
  }
  cursor[1] = next + 1;
  return (jlong) ((((uint64_t) batch[0]) << 32) | (((uint64_t) batch[1]) & 0xFFFF));
}

JNIEXPORT jlong JNICALL
Java_com_aliyun_odps_runtime_jni_NativeCursor__1createSimpleTableReaderCursorHandle(JNIEnv *env,
    jclass cls, jstring schema, jobjectArray inputSplitPaths) {
  refuse(env, "no native table reader");
  return 0;
}

JNIEXPORT void JNICALL
Java_com_aliyun_odps_runtime_jni_NativeCursor__1deleteSimpleTableReaderCursorHandle(JNIEnv *env,
    jclass cls, jlong handle) {
}
