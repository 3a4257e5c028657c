/*
 * Stand-in for msiapi.dll, the console's native bridge to the Windows Installer library, which
 * can't be had here: the native methods of com.telteno.fsa.product.msi.MsiApi over libmsi
 * (msitools). As Windows Installer does, it hands out nonzero int handles (0 is no handle, e.g.
 * no parameter record) and reports a failure as a Windows error code and message in the MsiError
 * argument (libmsi's error codes are Windows Installer's, in order).
 *
 * Built into <home>/bin/msiapi.dll, where the console loads it, by build.sh (console.sh runs it).
 */
#include <jni.h>
#include <libmsi.h>

#define HANDLES 1024

static const int WINDOWS_ERRORS[] = {0, 5, 6, 8, 13, 14, 87, 110, 120, 234, 1168, 1246, 1608,
	1615, 1616, 1627, 1628, 1629, 1804};
static const int ERROR_INVALID_HANDLE = 6;
static const int ERROR_FUNCTION_FAILED = 1627;

static GObject *handles[HANDLES];

static void fail(JNIEnv *env, jobject error, int code, const char *message)
{
	jclass type = (*env)->GetObjectClass(env, error);
	(*env)->CallVoidMethod(env, error, (*env)->GetMethodID(env, type, "setErrorCode", "(I)V"), code);
	(*env)->CallVoidMethod(env, error, (*env)->GetMethodID(env, type, "setErrorMesssage", "(Ljava/lang/String;)V"),
		(*env)->NewStringUTF(env, message));
}

/* Reports the GError, if any, and frees it; returns whether there was none. */
static gboolean ok(JNIEnv *env, jobject error, GError *err)
{
	int code = ERROR_FUNCTION_FAILED;
	if (err == NULL) {
		return TRUE;
	}
	if (err->domain == LIBMSI_RESULT_ERROR && err->code > 0
			&& err->code < (int) (sizeof WINDOWS_ERRORS / sizeof WINDOWS_ERRORS[0])) {
		code = WINDOWS_ERRORS[err->code];
	}
	fail(env, error, code, err->message);
	g_error_free(err);
	return FALSE;
}

static jint handle(JNIEnv *env, jobject error, gpointer object, GError *err)
{
	int i;
	if (!ok(env, error, err)) {
		return 0;
	}
	for (i = 1; i < HANDLES; i++) {
		if (handles[i] == NULL) {
			handles[i] = object;
			return i;
		}
	}
	g_object_unref(object);
	fail(env, error, ERROR_FUNCTION_FAILED, "no free handle");
	return 0;
}

static gpointer object(JNIEnv *env, jobject error, jint h, GType type)
{
	if (h > 0 && h < HANDLES && handles[h] != NULL && G_TYPE_CHECK_INSTANCE_TYPE(handles[h], type)) {
		return handles[h];
	}
	fail(env, error, ERROR_INVALID_HANDLE, "invalid handle");
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_telteno_fsa_product_msi_MsiApi_msiOpenDatabase(JNIEnv *env, jobject api,
		jstring filename, jobject error)
{
	GError *err = NULL;
	const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
	LibmsiDatabase *db = libmsi_database_new(path, LIBMSI_DB_FLAGS_TRANSACT, NULL, &err);
	(*env)->ReleaseStringUTFChars(env, filename, path);
	return handle(env, error, db, err);
}

JNIEXPORT void JNICALL Java_com_telteno_fsa_product_msi_MsiApi_msiDatabaseCommit(JNIEnv *env, jobject api,
		jint database, jobject error)
{
	GError *err = NULL;
	LibmsiDatabase *db = object(env, error, database, LIBMSI_TYPE_DATABASE);
	if (db != NULL) {
		libmsi_database_commit(db, &err);
		ok(env, error, err);
	}
}

JNIEXPORT jint JNICALL Java_com_telteno_fsa_product_msi_MsiApi_msiDatabaseOpenView(JNIEnv *env, jobject api,
		jint database, jstring sqlQuery, jobject error)
{
	GError *err = NULL;
	LibmsiQuery *query;
	const char *sql;
	LibmsiDatabase *db = object(env, error, database, LIBMSI_TYPE_DATABASE);
	if (db == NULL) {
		return 0;
	}
	sql = (*env)->GetStringUTFChars(env, sqlQuery, NULL);
	query = libmsi_query_new(db, sql, &err);
	(*env)->ReleaseStringUTFChars(env, sqlQuery, sql);
	return handle(env, error, query, err);
}

JNIEXPORT void JNICALL Java_com_telteno_fsa_product_msi_MsiApi_msiViewExecute(JNIEnv *env, jobject api,
		jint view, jint record, jobject error)
{
	GError *err = NULL;
	LibmsiRecord *rec = NULL;
	LibmsiQuery *query = object(env, error, view, LIBMSI_TYPE_QUERY);
	if (query == NULL || (record != 0 && (rec = object(env, error, record, LIBMSI_TYPE_RECORD)) == NULL)) {
		return;
	}
	libmsi_query_execute(query, rec, &err);
	ok(env, error, err);
}

JNIEXPORT jint JNICALL Java_com_telteno_fsa_product_msi_MsiApi_msiCreateRecord(JNIEnv *env, jobject api,
		jint number, jobject error)
{
	return handle(env, error, libmsi_record_new(number), NULL);
}

JNIEXPORT void JNICALL Java_com_telteno_fsa_product_msi_MsiApi_msiViewClose(JNIEnv *env, jobject api,
		jint view, jobject error)
{
	GError *err = NULL;
	LibmsiQuery *query = object(env, error, view, LIBMSI_TYPE_QUERY);
	if (query != NULL) {
		libmsi_query_close(query, &err);
		ok(env, error, err);
	}
}

JNIEXPORT void JNICALL Java_com_telteno_fsa_product_msi_MsiApi_msiRecordSetStream(JNIEnv *env, jobject api,
		jint record, jint fieldNumber, jstring filename, jobject error)
{
	const char *path;
	gboolean loaded;
	LibmsiRecord *rec = object(env, error, record, LIBMSI_TYPE_RECORD);
	if (rec == NULL) {
		return;
	}
	path = (*env)->GetStringUTFChars(env, filename, NULL);
	loaded = libmsi_record_load_stream(rec, fieldNumber, path);
	(*env)->ReleaseStringUTFChars(env, filename, path);
	if (!loaded) {
		fail(env, error, ERROR_FUNCTION_FAILED, "cannot read the stream's file");
	}
}

JNIEXPORT jint JNICALL Java_com_telteno_fsa_product_msi_MsiApi_msiGetSummaryInformation(JNIEnv *env, jobject api,
		jint database, jint updateCount, jobject error)
{
	GError *err = NULL;
	LibmsiSummaryInfo *si;
	LibmsiDatabase *db = object(env, error, database, LIBMSI_TYPE_DATABASE);
	if (db == NULL) {
		return 0;
	}
	si = libmsi_summary_info_new(db, updateCount, &err);
	return handle(env, error, si, err);
}

JNIEXPORT void JNICALL Java_com_telteno_fsa_product_msi_MsiApi_msiSummaryInfoSetProperty(JNIEnv *env, jobject api,
		jint summary, jint propertyId, jstring value, jobject error)
{
	GError *err = NULL;
	const char *text;
	LibmsiSummaryInfo *si = object(env, error, summary, LIBMSI_TYPE_SUMMARY_INFO);
	if (si == NULL) {
		return;
	}
	text = (*env)->GetStringUTFChars(env, value, NULL);
	libmsi_summary_info_set_string(si, propertyId, text, &err);
	(*env)->ReleaseStringUTFChars(env, value, text);
	ok(env, error, err);
}

JNIEXPORT void JNICALL Java_com_telteno_fsa_product_msi_MsiApi_msiSummaryInfoPersist(JNIEnv *env, jobject api,
		jint summary, jobject error)
{
	GError *err = NULL;
	LibmsiSummaryInfo *si = object(env, error, summary, LIBMSI_TYPE_SUMMARY_INFO);
	if (si != NULL) {
		libmsi_summary_info_persist(si, &err);
		ok(env, error, err);
	}
}

JNIEXPORT void JNICALL Java_com_telteno_fsa_product_msi_MsiApi_msiCloseHandle(JNIEnv *env, jobject api,
		jint h, jobject error)
{
	if (object(env, error, h, G_TYPE_OBJECT) != NULL) {
		g_object_unref(handles[h]);
		handles[h] = NULL;
	}
}
