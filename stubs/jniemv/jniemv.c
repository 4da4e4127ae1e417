/*
 * Stand-in for the card reader's native EMV kernel (libJNIEMV), which cannot be had.
 * It gives com.symevan.emv.EMVHandler its native methods as a kernel that finds no application
 * on the card: application selection returns an empty list and every kernel step sets the
 * handler's status to EMVConstants.EMV_ERROR; no APDU is ever asked for and no tag holds data.
 * Built by the Maven build (pom.xml, process-classes) into the build directory as libJNIEMV.so.
 */
#include <jni.h>

#define EMV(name) JNICALL Java_com_symevan_emv_EMVHandler_##name

static jint fail(JNIEnv *env, jobject self)
{
	jclass constants = (*env)->FindClass(env, "com/symevan/emv/EMVConstants");
	jint error = (*env)->GetStaticIntField(env, constants,
			(*env)->GetStaticFieldID(env, constants, "EMV_ERROR", "I"));
	(*env)->SetIntField(env, self,
			(*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "status", "I"), error);
	return error;
}

JNIEXPORT void EMV(kernelInit)(JNIEnv *env, jobject self, jobject param, jobject transData) {}
JNIEXPORT void EMV(addApp)(JNIEnv *env, jobject self, jobject app) {}
JNIEXPORT void EMV(addCapk)(JNIEnv *env, jobject self, jobject capk) {}
JNIEXPORT void EMV(addRevoc)(JNIEnv *env, jobject self, jobject revoc) {}
JNIEXPORT void EMV(setTLVData)(JNIEnv *env, jobject self, jint tag, jstring value) {}
JNIEXPORT void EMV(setApduResult)(JNIEnv *env, jobject self, jobject resp) {}
JNIEXPORT void EMV(finishExchangeAPDU)(JNIEnv *env, jobject self) {}

JNIEXPORT jstring EMV(getCapkCheckSum)(JNIEnv *env, jobject self, jobject capk) { return NULL; }
JNIEXPORT jstring EMV(getTLVDataByTag)(JNIEnv *env, jobject self, jint tag) { return NULL; }
JNIEXPORT jstring EMV(getScriptResult)(JNIEnv *env, jobject self) { return NULL; }
JNIEXPORT jobject EMV(getApduCommand)(JNIEnv *env, jobject self) { return NULL; }

JNIEXPORT jobject EMV(appSelect)(JNIEnv *env, jobject self, jint slot)
{
	jclass list = (*env)->FindClass(env, "java/util/ArrayList");
	fail(env, self);
	return (*env)->NewObject(env, list, (*env)->GetMethodID(env, list, "<init>", "()V"));
}

JNIEXPORT void EMV(finalSelect)(JNIEnv *env, jobject self, jint index) { fail(env, self); }
JNIEXPORT void EMV(getFinalApp)(JNIEnv *env, jobject self) { fail(env, self); }
JNIEXPORT void EMV(getProcessOption)(JNIEnv *env, jobject self) { fail(env, self); }
JNIEXPORT void EMV(readAppData)(JNIEnv *env, jobject self) { fail(env, self); }
JNIEXPORT void EMV(cardAuth)(JNIEnv *env, jobject self) { fail(env, self); }
JNIEXPORT jint EMV(transProcess)(JNIEnv *env, jobject self) { return fail(env, self); }
JNIEXPORT jint EMV(actionAnalyse)(JNIEnv *env, jobject self) { return fail(env, self); }
JNIEXPORT void EMV(pinVerify)(JNIEnv *env, jobject self, jint type, jstring pin) { fail(env, self); }
JNIEXPORT void EMV(onlineDataProcess)(JNIEnv *env, jobject self, jstring script, jint result, jint online)
{
	fail(env, self);
}
