/*
 * theodeco: the native side of com.ralretia.video.TheoNativeDecoder, over libtheora's
 * theora_* API. A handle holds one decoder; frames come out as 32-bit pixels 0xAARRGGBB in
 * native byte order (GL_BGRA + GL_UNSIGNED_INT_8_8_8_8_REV), width x height of the coded frame.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <theora/theora.h>

typedef struct {
	theora_info ti;
	theora_comment tc;
	theora_state td;
	int decoding;
} theodeco;

#define H(h) ((theodeco *) (intptr_t) (h))

static int with_packet(JNIEnv *env, theodeco *d, jbyteArray base, jint off, jint bytes, jint bos,
		jint eos, jlong packetno, jlong granulepos, int header) {
	ogg_packet op;
	jbyte *data = (*env)->GetByteArrayElements(env, base, NULL);
	int ret;
	if (data == NULL)
		return -1;
	op.packet = (unsigned char *) data + off;
	op.bytes = bytes;
	op.b_o_s = bos;
	op.e_o_s = eos;
	op.packetno = packetno;
	op.granulepos = granulepos;
	ret = header ? theora_decode_header(&d->ti, &d->tc, &op) : theora_decode_packetin(&d->td, &op);
	(*env)->ReleaseByteArrayElements(env, base, data, JNI_ABORT);
	return ret;
}

JNIEXPORT jlong JNICALL Java_com_ralretia_video_TheoNativeDecoder_initImpl(JNIEnv *env, jobject o) {
	theodeco *d = calloc(1, sizeof(theodeco));
	theora_info_init(&d->ti);
	theora_comment_init(&d->tc);
	return (jlong) (intptr_t) d;
}

JNIEXPORT void JNICALL Java_com_ralretia_video_TheoNativeDecoder_releaseImpl(JNIEnv *env, jobject o, jlong h) {
	theodeco *d = H(h);
	if (d->decoding)
		theora_clear(&d->td);
	theora_comment_clear(&d->tc);
	theora_info_clear(&d->ti);
	free(d);
}

JNIEXPORT jint JNICALL Java_com_ralretia_video_TheoNativeDecoder_decodeHeaderImpl(JNIEnv *env, jobject o, jlong h,
		jbyteArray base, jint off, jint bytes, jint bos, jint eos, jlong packetno, jlong granulepos) {
	return with_packet(env, H(h), base, off, bytes, bos, eos, packetno, granulepos, 1);
}

JNIEXPORT void JNICALL Java_com_ralretia_video_TheoNativeDecoder_decodeInitImpl(JNIEnv *env, jobject o, jlong h) {
	theodeco *d = H(h);
	d->decoding = theora_decode_init(&d->td, &d->ti) == 0;
}

JNIEXPORT jint JNICALL Java_com_ralretia_video_TheoNativeDecoder_decodePacketinImpl(JNIEnv *env, jobject o, jlong h,
		jbyteArray base, jint off, jint bytes, jint bos, jint eos, jlong packetno, jlong granulepos) {
	if (!H(h)->decoding)
		return -1;
	return with_packet(env, H(h), base, off, bytes, bos, eos, packetno, granulepos, 0);
}

static unsigned char clamp(int v) {
	return v < 0 ? 0 : v > 255 ? 255 : v;
}

/* Y'CbCr (ITU-R BT.601, video range) to RGB, the chroma planes subsampled as the buffer says. */
JNIEXPORT jint JNICALL Java_com_ralretia_video_TheoNativeDecoder_decodeYUVoutImpl(JNIEnv *env, jobject o, jlong h,
		jobject buffer) {
	theodeco *d = H(h);
	yuv_buffer yuv;
	unsigned int *out = (*env)->GetDirectBufferAddress(env, buffer);
	int x, y, xs, ys;
	if (!d->decoding || out == NULL || theora_decode_YUVout(&d->td, &yuv) != 0)
		return -1;
	if ((*env)->GetDirectBufferCapacity(env, buffer) < (jlong) yuv.y_width * yuv.y_height * 4)
		return -1;
	xs = yuv.uv_width < yuv.y_width;
	ys = yuv.uv_height < yuv.y_height;
	for (y = 0; y < yuv.y_height; y++) {
		unsigned char *py = yuv.y + y * yuv.y_stride;
		unsigned char *pu = yuv.u + (y >> ys) * yuv.uv_stride;
		unsigned char *pv = yuv.v + (y >> ys) * yuv.uv_stride;
		for (x = 0; x < yuv.y_width; x++) {
			int c = 298 * (py[x] - 16);
			int u = pu[x >> xs] - 128, v = pv[x >> xs] - 128;
			*out++ = 0xFF000000u | (clamp((c + 409 * v + 128) >> 8) << 16)
					| (clamp((c - 100 * u - 208 * v + 128) >> 8) << 8) | clamp((c + 516 * u + 128) >> 8);
		}
	}
	return 0;
}

#define GETTER(name, field) \
	JNIEXPORT jint JNICALL Java_com_ralretia_video_TheoNativeDecoder_##name(JNIEnv *env, jobject o, jlong h) { \
		return (jint) H(h)->ti.field; \
	}

GETTER(getWidth, width)
GETTER(getHeight, height)
GETTER(getFrameWidth, frame_width)
GETTER(getFrameHeight, frame_height)
GETTER(getOffsetX, offset_x)
GETTER(getOffsetY, offset_y)
GETTER(getAspectNum, aspect_numerator)
GETTER(getAspectDen, aspect_denominator)
GETTER(getFpsNum, fps_numerator)
GETTER(getFpsDen, fps_denominator)

/* Seconds at which the last frame passed to decodePacketinImpl is shown. */
JNIEXPORT jdouble JNICALL Java_com_ralretia_video_TheoNativeDecoder_getFrameTime(JNIEnv *env, jobject o, jlong h) {
	theodeco *d = H(h);
	return d->decoding ? theora_granule_time(&d->td, d->td.granulepos) : -1;
}
