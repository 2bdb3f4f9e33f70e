/*
 * Stand-in for the RPC calls of libodps_metastore_native used by com.alibaba.alsario.kuafu.RpcClient.
 * The servers those calls go to are not here, so each call raises UnsupportedOperationException.
 */
#include <jni.h>

static void refuse(JNIEnv *env) {
  jclass e = (*env)->FindClass(env, "java/lang/UnsupportedOperationException");
  if (e != NULL) {
    (*env)->ThrowNew(env, e, "kuafu RPC: no server to call here");
  }
}

JNIEXPORT jstring JNICALL
Java_com_alibaba_alsario_kuafu_RpcClient_rpcCall(JNIEnv *env, jclass cls,
    jstring front, jstring ips, jstring cmd, jstring req) {
  refuse(env);
  return NULL;
}

JNIEXPORT void JNICALL
Java_com_alibaba_alsario_kuafu_RpcClient_asyncCall(JNIEnv *env, jclass cls,
    jstring front, jstring ips, jstring cmd, jstring req) {
  refuse(env);
}
