/*
 * Recorder's native MP3 encoder: the raw recording (big-endian 16-bit mono samples, as
 * RecordWriter writes them) is encoded to MP3 with LAME.
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

#define SAMPLES 8192

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_com_elranor_audio_Recorder_initEncoder(JNIEnv *env, jobject obj,
		jint numChannels, jint sampleRate, jint bitRate, jint mode, jint quality) {
	lame = lame_init();
	lame_set_num_channels(lame, numChannels);
	lame_set_in_samplerate(lame, sampleRate);
	lame_set_brate(lame, bitRate);
	lame_set_mode(lame, mode);
	lame_set_quality(lame, quality);
	lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_elranor_audio_Recorder_encodeFile(JNIEnv *env, jobject obj,
		jstring sourcePath, jstring targetPath) {
	unsigned char raw[SAMPLES * 2];
	short samples[SAMPLES];
	unsigned char mp3[SAMPLES * 5 / 4 + 7200];
	const char *source = (*env)->GetStringUTFChars(env, sourcePath, NULL);
	const char *target = (*env)->GetStringUTFChars(env, targetPath, NULL);
	FILE *in = fopen(source, "rb");
	FILE *out = fopen(target, "wb");
	int status = -1;
	size_t read;
	int i, n;

	if (in != NULL && out != NULL) {
		status = 0;
		while (status == 0 && (read = fread(raw, 2, SAMPLES, in)) > 0) {
			for (i = 0; i < read; i++) {
				samples[i] = (short)(raw[2 * i] << 8 | raw[2 * i + 1]);
			}
			/* Mono input: the same samples go to both channels (the right one is unused in mono) */
			n = lame_encode_buffer(lame, samples, samples, read, mp3, sizeof(mp3));
			if (n < 0 || fwrite(mp3, 1, n, out) != n) {
				status = -1;
			}
		}
		n = lame_encode_flush(lame, mp3, sizeof(mp3));
		if (status == 0 && (n < 0 || fwrite(mp3, 1, n, out) != n)) {
			status = -1;
		}
	}
	if (in != NULL) {
		fclose(in);
	}
	if (out != NULL && fclose(out) != 0) {
		status = -1;
	}
	(*env)->ReleaseStringUTFChars(env, sourcePath, source);
	(*env)->ReleaseStringUTFChars(env, targetPath, target);
	return status;
}

JNIEXPORT void JNICALL Java_com_elranor_audio_Recorder_destroyEncoder(JNIEnv *env, jobject obj) {
	lame_close(lame);
	lame = NULL;
}
