/*
 * Two GL ES 2.0 helpers for the preview, both to be called on the thread that owns the GL context.
 * loadYUVTexture makes a texture on first use and re-uploads into the same id after that, so
 * callers keep the returned id and pass it back in. loadProgram compiles the two shaders and links
 * them; it logs a link failure but returns the program either way.
 */
package com.baijiayun.teamedialive;

import android.opengl.GLES20;

import com.baijiayun.player.DLog;

import java.nio.Buffer;

/**
 * GL helpers of the preview: one-channel textures for the planes of a YUV frame, and programs.
 */
class OpenGlUtils {
    static final int NO_TEXTURE = -1;

    /** Uploads a width x height plane of bytes into texture texId, made first when NO_TEXTURE. */
    static int loadYUVTexture(Buffer data, int width, int height, int texId) {
        // NO_TEXTURE (-1) means there is no texture yet. The new texture gets linear filtering,
        // and edge clamping so that sampling at the border does not wrap to the other side.
        if (texId == NO_TEXTURE) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        }
        // Rows of one-byte pixels are packed tightly. With the default 4-byte alignment, a plane
        // width such as 90 would be read with a padded row stride.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // GL_LUMINANCE puts each byte into r, g and b, which is why the shader reads a plane's
        // value from .r.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        return texId;
    }

    static int loadProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // A failed link is only logged, and the program id is still returned.
        if (linked[0] == 0)
            DLog.e("OpenGlUtils", "link failed: " + GLES20.glGetProgramInfoLog(program));
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
