/*
 * native-lib: the pen SDK's stroke noise filter, called from BlePenDataHelper over JNI.
 * A dot is noise when nothing was read (a negative x or y, a code page that is not positive), or,
 * past a stroke's first dot, when it jumps farther than JUMP_LIMIT from the previous good dot.
 */
#include <jni.h>

/* About 10 mm: 168 units at 32 units per 1.905 mm code cell. */
#define JUMP_LIMIT 168

static jclass array_list_class;
static jmethodID array_list_init;
static jmethodID list_size;
static jmethodID list_get;
static jmethodID list_add;
static jfieldID dot_x_val;
static jfieldID dot_y_val;
static jfieldID dot_code_val;
static jfieldID stroke_last_reliable_dot;

JNIEXPORT jstring JNICALL
Java_com_lanritix_blepen_helper_BlePenDataHelper_initJNI(JNIEnv *env, jobject thiz) {
    if (array_list_class == NULL) {
        jclass local = (*env)->FindClass(env, "java/util/ArrayList");
        array_list_class = (*env)->NewGlobalRef(env, local);
        (*env)->DeleteLocalRef(env, local);
        array_list_init = (*env)->GetMethodID(env, array_list_class, "<init>", "()V");
        jclass list = (*env)->FindClass(env, "java/util/List");
        list_size = (*env)->GetMethodID(env, list, "size", "()I");
        list_get = (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;");
        list_add = (*env)->GetMethodID(env, list, "add", "(Ljava/lang/Object;)Z");
        jclass dot = (*env)->FindClass(env, "com/lanritix/blepen/bean/OID_DOT_VAL");
        dot_x_val = (*env)->GetFieldID(env, dot, "x_val", "I");
        dot_y_val = (*env)->GetFieldID(env, dot, "y_val", "I");
        dot_code_val = (*env)->GetFieldID(env, dot, "code_val", "I");
        jclass stroke = (*env)->FindClass(env, "com/lanritix/blepen/bean/S_STROKE_STRUCT");
        stroke_last_reliable_dot = (*env)->GetFieldID(env, stroke, "last_reliable_dot", "Ljava/util/List;");
    }
    return (*env)->NewStringUTF(env, "native-lib: noise filter ready");
}

static jobject last_of(JNIEnv *env, jobject list) {
    if (list == NULL) {
        return NULL;
    }
    jint size = (*env)->CallIntMethod(env, list, list_size);
    return size > 0 ? (*env)->CallObjectMethod(env, list, list_get, size - 1) : NULL;
}

JNIEXPORT jobject JNICALL
Java_com_lanritix_blepen_helper_BlePenDataHelper_filterNoiseFromJNI(JNIEnv *env, jobject thiz, jobject dots,
        jboolean is_stroke, jobject s_stroke_time, jobject pre_stroke, jobject filter_dots,
        jobject pre_stroke_useful_dot_set) {
    jobject result = (*env)->NewObject(env, array_list_class, array_list_init);
    jobject previous = NULL;
    if (!is_stroke && pre_stroke != NULL) {
        previous = last_of(env, (*env)->GetObjectField(env, pre_stroke, stroke_last_reliable_dot));
    }
    jint size = (*env)->CallIntMethod(env, dots, list_size);
    for (jint i = 0; i < size; i++) {
        jobject dot = (*env)->CallObjectMethod(env, dots, list_get, i);
        jint x = (*env)->GetIntField(env, dot, dot_x_val);
        jint y = (*env)->GetIntField(env, dot, dot_y_val);
        if (x < 0 || y < 0 || (*env)->GetIntField(env, dot, dot_code_val) <= 0) {
            continue;
        }
        if (!is_stroke && previous != NULL) {
            long long dx = x - (*env)->GetIntField(env, previous, dot_x_val);
            long long dy = y - (*env)->GetIntField(env, previous, dot_y_val);
            if (dx * dx + dy * dy > (long long) JUMP_LIMIT * JUMP_LIMIT) {
                continue;
            }
        }
        (*env)->CallBooleanMethod(env, result, list_add, dot);
        previous = dot;
    }
    return result;
}
