/*
 * Stand-in for the monitoring counters of libodps_metastore_native used by
 * com.aliyun.alsario.shennong.counter.Counter. There is no monitoring system here and nothing on the
 * Java side reads a counter back, so each update is accepted and dropped.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_aliyun_alsario_shennong_counter_Counter_add__JLjava_lang_String_2I(JNIEnv *env, jobject self,
    jlong delta, jstring name, jint type) {
}

JNIEXPORT void JNICALL
Java_com_aliyun_alsario_shennong_counter_Counter_addBase(JNIEnv *env, jobject self,
    jlong base, jstring name, jint type) {
}

JNIEXPORT void JNICALL
Java_com_aliyun_alsario_shennong_counter_Counter_add__JJLjava_lang_String_2I(JNIEnv *env, jobject self,
    jlong delta, jlong base, jstring name, jint type) {
}

JNIEXPORT void JNICALL
Java_com_aliyun_alsario_shennong_counter_Counter_set__JLjava_lang_String_2I(JNIEnv *env, jobject self,
    jlong value, jstring name, jint type) {
}

JNIEXPORT void JNICALL
Java_com_aliyun_alsario_shennong_counter_Counter_setBase(JNIEnv *env, jobject self,
    jlong base, jstring name, jint type) {
}

JNIEXPORT void JNICALL
Java_com_aliyun_alsario_shennong_counter_Counter_set__JJLjava_lang_String_2I(JNIEnv *env, jobject self,
    jlong value, jlong base, jstring name, jint type) {
}
