/*
 * Native glue of com.ixdeno.pngoptimizer.PNGOptimizer: quantizes a PNG file to a palette PNG
 * with libimagequant, reading and writing it with libpng.
 */
#include <jni.h>
#include <png.h>
#include <libimagequant.h>
#include <stdlib.h>
#include <string.h>

static jboolean quantize(const char *input, const char *output, int quality) {
    png_image in;
    memset(&in, 0, sizeof in);
    in.version = PNG_IMAGE_VERSION;
    if (!png_image_begin_read_from_file(&in, input)) {
        return JNI_FALSE;
    }
    in.format = PNG_FORMAT_RGBA;
    unsigned char *rgba = malloc(PNG_IMAGE_SIZE(in));
    if (rgba == NULL || !png_image_finish_read(&in, NULL, rgba, 0, NULL)) {
        free(rgba);
        png_image_free(&in);
        return JNI_FALSE;
    }

    jboolean done = JNI_FALSE;
    liq_attr *attr = liq_attr_create();
    liq_image *image = liq_image_create_rgba(attr, rgba, in.width, in.height, 0);
    liq_result *result = NULL;
    unsigned char *pixels = malloc((size_t) in.width * in.height);
    liq_set_quality(attr, 0, quality);
    if (image != NULL && pixels != NULL && liq_image_quantize(image, attr, &result) == LIQ_OK) {
        liq_set_dithering_level(result, 1.0f);
        liq_write_remapped_image(result, image, pixels, (size_t) in.width * in.height);
        const liq_palette *palette = liq_get_palette(result);
        unsigned char colormap[256 * 4];
        for (unsigned i = 0; i < palette->count; i++) {
            colormap[i * 4] = palette->entries[i].r;
            colormap[i * 4 + 1] = palette->entries[i].g;
            colormap[i * 4 + 2] = palette->entries[i].b;
            colormap[i * 4 + 3] = palette->entries[i].a;
        }
        png_image out;
        memset(&out, 0, sizeof out);
        out.version = PNG_IMAGE_VERSION;
        out.width = in.width;
        out.height = in.height;
        out.format = PNG_FORMAT_RGBA | PNG_FORMAT_FLAG_COLORMAP;
        out.colormap_entries = palette->count;
        done = png_image_write_to_file(&out, output, 0, pixels, 0, colormap) ? JNI_TRUE : JNI_FALSE;
        liq_result_destroy(result);
    }
    free(pixels);
    if (image != NULL) {
        liq_image_destroy(image);
    }
    liq_attr_destroy(attr);
    free(rgba);
    return done;
}

JNIEXPORT jboolean JNICALL Java_com_ixdeno_pngoptimizer_PNGOptimizer_nativePngQuantFile(
        JNIEnv *env, jclass type, jstring inputPNGPath, jstring outputPNGPath, jstring qualityPercent) {
    const char *input = (*env)->GetStringUTFChars(env, inputPNGPath, NULL);
    const char *output = (*env)->GetStringUTFChars(env, outputPNGPath, NULL);
    const char *quality = (*env)->GetStringUTFChars(env, qualityPercent, NULL);
    jboolean done = quantize(input, output, atoi(quality));
    (*env)->ReleaseStringUTFChars(env, inputPNGPath, input);
    (*env)->ReleaseStringUTFChars(env, outputPNGPath, output);
    (*env)->ReleaseStringUTFChars(env, qualityPercent, quality);
    return done;
}
