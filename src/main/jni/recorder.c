/*
 * Native flight recorder behind com.brividex.recorder.nproxy.Recorder.
 *
 * Write receives every GPS fix and decides from the ground speed whether the aircraft flies:
 * TAKEOFF_FIXES fixes in a row over TAKEOFF_SPEED start a flight, LANDING_TIME_MS under
 * LANDING_SPEED end it. A missing speed (MISSING) is worked out from the distance to the previous
 * fix. The recent fixes are kept so that Start can write the flight from its takeoff fix on into
 * a new IGC file; later Writes append B records and Finish writes the last fix and closes it.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MISSING          (-16384.0)
#define TAKEOFF_SPEED    6.0       /* m/s, about 22 km/h */
#define TAKEOFF_FIXES    3
#define LANDING_SPEED    2.0       /* m/s */
#define LANDING_TIME_MS  60000LL
#define KEPT_FIXES       16
#define EARTH_RADIUS     6371000.0

typedef struct {
	long long time;         /* ms since 1970, UTC */
	double lat, lon;        /* degrees */
	double pressureAlt, gpsAlt, speed;
} Fix;

typedef struct Rec {
	char folder[1024];
	int userId;
	int interval;
	FILE *file;
	/* detection state, cleared by Reset while on the ground */
	int flying;
	int fastCount;
	long long slowSince;
	Fix kept[KEPT_FIXES];
	int keptCount;          /* fixes in kept, the newest last */
	int hasPending;
	Fix pending;            /* the newest fix not yet written to the open file */
	struct Rec *next;
} Rec;

static Rec *recorders = NULL;

static void clearDetection(Rec *r) {
	r->flying = 0;
	r->fastCount = 0;
	r->slowSince = -1;
	r->keptCount = 0;
}

static double distance(const Fix *a, const Fix *b) {
	double la1 = a->lat * M_PI / 180, la2 = b->lat * M_PI / 180;
	double dla = la2 - la1, dlo = (b->lon - a->lon) * M_PI / 180;
	double h = sin(dla / 2) * sin(dla / 2) + cos(la1) * cos(la2) * sin(dlo / 2) * sin(dlo / 2);
	return 2 * EARTH_RADIUS * atan2(sqrt(h), sqrt(1 - h));
}

static void writeB(Rec *r, const Fix *f) {
	time_t t = (time_t)(f->time / 1000);
	struct tm tm;
	gmtime_r(&t, &tm);
	double alat = fabs(f->lat), alon = fabs(f->lon);
	int latDeg = (int)alat, lonDeg = (int)alon;
	int latMin = (int)lround((alat - latDeg) * 60000), lonMin = (int)lround((alon - lonDeg) * 60000);
	if (latMin >= 60000) { latDeg++; latMin -= 60000; }
	if (lonMin >= 60000) { lonDeg++; lonMin -= 60000; }
	int gps = f->gpsAlt == MISSING ? 0 : (int)lround(f->gpsAlt);
	fprintf(r->file, "B%02d%02d%02d%02d%05d%c%03d%05d%c%c%05d%05d\r\n", tm.tm_hour, tm.tm_min, tm.tm_sec,
			latDeg, latMin, f->lat < 0 ? 'S' : 'N', lonDeg, lonMin, f->lon < 0 ? 'W' : 'E',
			f->gpsAlt == MISSING ? 'V' : 'A', (int)lround(f->pressureAlt), gps);
}

static void flushPending(Rec *r) {
	if (r->file && r->hasPending)
		writeB(r, &r->pending);
	r->hasPending = 0;
}

static void closeFlight(Rec *r) {
	if (r->file) {
		flushPending(r);
		fclose(r->file);
		r->file = NULL;
	}
}

static Rec *handle(jlong h) {
	return (Rec *)(intptr_t)h;
}

JNIEXPORT jlong JNICALL Java_com_brividex_recorder_nproxy_Recorder_Create(JNIEnv *env, jclass cls, jstring folder,
		jint userId, jint interval) {
	Rec *r = calloc(1, sizeof(Rec));
	const char *f = (*env)->GetStringUTFChars(env, folder, NULL);
	snprintf(r->folder, sizeof(r->folder), "%s", f);
	(*env)->ReleaseStringUTFChars(env, folder, f);
	r->userId = userId;
	r->interval = interval;
	clearDetection(r);
	r->next = recorders;
	recorders = r;
	return (jlong)(intptr_t)r;
}

JNIEXPORT void JNICALL Java_com_brividex_recorder_nproxy_Recorder_Destroy(JNIEnv *env, jclass cls, jlong h) {
	Rec *r = handle(h), **p;
	if (!r)
		return;
	closeFlight(r);
	for (p = &recorders; *p; p = &(*p)->next)
		if (*p == r) {
			*p = r->next;
			break;
		}
	free(r);
}

JNIEXPORT jboolean JNICALL Java_com_brividex_recorder_nproxy_Recorder_WasStarted(JNIEnv *env, jclass cls, jlong h) {
	Rec *r = handle(h);
	return r && r->file ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_brividex_recorder_nproxy_Recorder_Reset(JNIEnv *env, jclass cls) {
	Rec *r;
	for (r = recorders; r; r = r->next)
		if (!r->flying)
			clearDetection(r);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_brividex_recorder_nproxy_Recorder_Write(JNIEnv *env, jclass cls, jlong h, jint flags,
		jlong time, jdouble lat, jdouble lon, jdouble pressureAlt, jdouble gpsAlt, jfloat speed, jfloat direction) {
	Rec *r = handle(h);
	Fix f = { time, lat, lon, pressureAlt, gpsAlt, speed };
	if (!r)
		return 0;
	if (f.speed == MISSING) {
		f.speed = 0;
		if (r->keptCount > 0) {
			const Fix *prev = &r->kept[r->keptCount - 1];
			if (time > prev->time)
				f.speed = distance(prev, &f) * 1000.0 / (double)(time - prev->time);
		}
	}
	if (r->keptCount == KEPT_FIXES) {
		memmove(r->kept, r->kept + 1, (KEPT_FIXES - 1) * sizeof(Fix));
		r->keptCount--;
	}
	r->kept[r->keptCount++] = f;

	if (!r->flying) {
		r->fastCount = f.speed > TAKEOFF_SPEED ? r->fastCount + 1 : 0;
		if (r->fastCount >= TAKEOFF_FIXES) {
			r->flying = 1;
			r->slowSince = -1;
		}
	} else if (f.speed < LANDING_SPEED) {
		if (r->slowSince < 0)
			r->slowSince = time;
		else if (time - r->slowSince >= LANDING_TIME_MS) {
			r->flying = 0;
			r->fastCount = 0;
		}
	} else {
		r->slowSince = -1;
	}

	if (r->file) {
		flushPending(r);
		r->pending = f;
		r->hasPending = 1;
	}
	return r->flying ? 1 : 0;
}

JNIEXPORT jstring JNICALL Java_com_brividex_recorder_nproxy_Recorder_Start(JNIEnv *env, jclass cls, jlong h,
		jstring pilot, jstring glider, jstring registration, jstring hardware, jstring appVersion, jstring frType,
		jstring competitionId, jstring unused, jlong takeoff) {
	Rec *r = handle(h);
	char path[1200];
	int i, n;
	if (!r)
		return NULL;
	closeFlight(r);
	time_t t = (time_t)(takeoff / 1000);
	struct tm tm;
	gmtime_r(&t, &tm);
	for (n = 1; n < 1000; n++) {
		snprintf(path, sizeof(path), "%s%s%04d-%02d-%02d-XRC-%d-%02d.IGC", r->folder,
				r->folder[0] && r->folder[strlen(r->folder) - 1] != '/' ? "/" : "",
				tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, r->userId > 0 ? r->userId : 0, n);
		if (access(path, F_OK) != 0)
			break;
	}
	r->file = fopen(path, "w");
	if (!r->file)
		return (*env)->NewStringUTF(env, "");

	jstring values[] = { pilot, glider, registration, competitionId, frType, hardware, appVersion };
	const char *headers[] = { "HFPLTPILOTINCHARGE:", "HFGTYGLIDERTYPE:", "HFGIDGLIDERID:", "HFCIDCOMPETITIONID:",
			"HFFTYFRTYPE:", "HFRHWHARDWAREVERSION:", "HFRFWFIRMWAREVERSION:" };
	fprintf(r->file, "AXRC%03d\r\n", (r->userId > 0 ? r->userId : 0) % 1000);
	fprintf(r->file, "HFDTEDATE:%02d%02d%02d,%02d\r\n", tm.tm_mday, tm.tm_mon + 1, tm.tm_year % 100, n);
	for (i = 0; i < 7; i++) {
		const char *v = values[i] ? (*env)->GetStringUTFChars(env, values[i], NULL) : NULL;
		fprintf(r->file, "%s%s\r\n", headers[i], v ? v : "");
		if (v)
			(*env)->ReleaseStringUTFChars(env, values[i], v);
	}
	/* the fixes from the takeoff fix (the first of the fast run that started the flight) on */
	int first = r->keptCount - (r->fastCount < r->keptCount ? r->fastCount : r->keptCount);
	if (!r->flying || r->fastCount == 0)
		first = r->keptCount > 0 ? r->keptCount - 1 : 0;
	for (i = first; i < r->keptCount - 1; i++)
		writeB(r, &r->kept[i]);
	r->hasPending = 0;
	if (r->keptCount > 0) {
		r->pending = r->kept[r->keptCount - 1];
		r->hasPending = 1;
	}
	fflush(r->file);
	return (*env)->NewStringUTF(env, path);
}

JNIEXPORT void JNICALL Java_com_brividex_recorder_nproxy_Recorder_Finish(JNIEnv *env, jclass cls, jlong h) {
	Rec *r = handle(h);
	if (r)
		closeFlight(r);
}

/* Fraction 0..1 across the equirectangular world map, west edge at -180 degrees. */
JNIEXPORT jdouble JNICALL Java_com_brividex_recorder_nproxy_Recorder_redPointPositionX(JNIEnv *env, jclass cls,
		jdouble lon) {
	return (lon + M_PI) / (2 * M_PI);
}

/* Fraction 0..1 down the map, north up. */
JNIEXPORT jdouble JNICALL Java_com_brividex_recorder_nproxy_Recorder_redPointPositionY(JNIEnv *env, jclass cls,
		jdouble lat) {
	return (M_PI / 2 - lat) / M_PI;
}
