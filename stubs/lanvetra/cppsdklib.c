/*
 * Stand-in for libcppsdklib, the receipt SDK's native core (com.lanvetra.nativeclass loads it with
 * System.loadLibrary). Each native method that the app reaches hands over to lanvetra.SdkCore
 * (Java, beside this file), which does the work. The pom builds it into target/native, the tests'
 * java.library.path.
 */
#include <jni.h>

#define CORE(name, sig, fail) jclass c = (*e)->FindClass(e, "lanvetra/SdkCore"); \
    jmethodID id = c ? (*e)->GetStaticMethodID(e, c, name, sig) : NULL; \
    if (!id) return fail
#define MGR(name) JNIEXPORT Java_com_lanvetra_nativeclass_DigitalReceiptManagerNative_##name
#define REQ(name) JNIEXPORT Java_com_lanvetra_nativeclass_DigitalReceiptManagerNative_00024RequestNative_##name
#define RCPT(name) JNIEXPORT Java_com_lanvetra_nativeclass_DigitalReceiptNative_##name
#define ERR(name) JNIEXPORT Java_com_lanvetra_nativeclass_DigitalReceiptExceptionNative_##name

void MGR(setInstance)(JNIEnv *e, jobject self, jobject manager) {
    CORE("setInstance", "(Lcom/lanvetra/receipt/DigitalReceiptManager;)V", );
    (*e)->CallStaticVoidMethod(e, c, id, manager);
}

jstring MGR(registerInitCallback)(JNIEnv *e, jobject self, jobject callback) {
    CORE("registerInitCallback", "(Lcom/lanvetra/receipt/IDRMInitCallback;)Ljava/lang/String;", NULL);
    return (*e)->CallStaticObjectMethod(e, c, id, callback);
}

void MGR(initialize__)(JNIEnv *e, jobject self) {
    CORE("initialize", "()V", );
    (*e)->CallStaticVoidMethod(e, c, id);
}

void MGR(setApiKey)(JNIEnv *e, jobject self, jstring key) {
    CORE("setApiKey", "(Ljava/lang/String;)V", );
    (*e)->CallStaticVoidMethod(e, c, id, key);
}

jobject MGR(initCreateRequest__)(JNIEnv *e, jobject self) {
    CORE("createRequest", "()Lcom/lanvetra/receipt/DigitalReceiptManager$CreateRequest;", NULL);
    return (*e)->CallStaticObjectMethod(e, c, id);
}

void REQ(setReceiptData__JLjava_lang_String_2)(JNIEnv *e, jobject self, jlong handle, jstring data) {
    CORE("setReceiptData", "(JLjava/lang/String;)V", );
    (*e)->CallStaticVoidMethod(e, c, id, handle, data);
}

void REQ(setComplete)(JNIEnv *e, jobject self, jlong handle, jboolean complete) {
    CORE("setComplete", "(JZ)V", );
    (*e)->CallStaticVoidMethod(e, c, id, handle, complete);
}

void REQ(execute__JLcom_lanvetra_receipt_DigitalReceiptManager_00024CreateOrUpdateCallback_2)(JNIEnv *e, jobject self, jlong handle, jobject callback) {
    CORE("execute", "(JLcom/lanvetra/receipt/DigitalReceiptManager$CreateOrUpdateCallback;)V", );
    (*e)->CallStaticVoidMethod(e, c, id, handle, callback);
}

jstring RCPT(getUrl)(JNIEnv *e, jobject self, jlong handle) {
    CORE("getUrl", "(J)Ljava/lang/String;", NULL);
    return (*e)->CallStaticObjectMethod(e, c, id, handle);
}

jlong ERR(initialize__ILjava_lang_String_2)(JNIEnv *e, jobject self, jint status, jstring message) {
    CORE("newError", "(ILjava/lang/String;)J", 0);
    return (*e)->CallStaticLongMethod(e, c, id, status, message);
}

static void destroy(JNIEnv *e, jlong handle) {
    CORE("destroy", "(J)V", );
    (*e)->CallStaticVoidMethod(e, c, id, handle);
}

void REQ(destroy)(JNIEnv *e, jobject self, jlong handle) { destroy(e, handle); }
void RCPT(destroy)(JNIEnv *e, jobject self, jlong handle) { destroy(e, handle); }
void ERR(destroy)(JNIEnv *e, jobject self, jlong handle) { destroy(e, handle); }
