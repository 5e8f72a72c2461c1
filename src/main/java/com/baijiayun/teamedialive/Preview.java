/*
 * Draws the latest YUV420P camera frame as a full-screen quad, with a shader that converts it to
 * RGB. Mirroring flips x, and rotation shifts which texture corner each vertex gets. Frame copies
 * and mirror changes come from other threads: they fill direct buffers or queue tasks in
 * mRunOnDraw, and draw runs those tasks on the GL thread before drawing. init must run on each new
 * GL surface before draw, because it builds the program, looks up locations and forgets old
 * texture ids. While willDraw is false, draw only clears the screen.
 */
package com.baijiayun.teamedialive;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The GL preview of the camera: draws the latest YUV420P frame, turned to the camera's
 * orientation and mirrored on request. Frame uploads and uniform changes come from other threads
 * and run on the GL thread before each draw.
 */
public class Preview {
    /**
     * The mirror uniform is 0 or 1, so x is scaled by 1 or -1.
     */
    private static final String VERTEX = "attribute vec4 position;\n"
            + "attribute vec2 texCoord;\n"
            + "uniform float mirror;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "    gl_Position = vec4(position.x * (1.0 - 2.0 * mirror), position.yzw);\n"
            + "    tc = texCoord;\n"
            + "}";
    /**
     * U and V are centred on zero by subtracting 0.5 before the YUV-to-RGB weights are applied.
     */
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 tc;\n"
            + "uniform sampler2D texY, texU, texV;\n"
            + "void main() {\n"
            + "    float y = texture2D(texY, tc).r;\n"
            + "    float u = texture2D(texU, tc).r - 0.5;\n"
            + "    float v = texture2D(texV, tc).r - 0.5;\n"
            + "    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}";
    /**
     * Vertices in triangle-strip order: bottom-left, bottom-right, top-left and top-right in clip
     * space.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** Upright texture corners for CUBE's vertices: bottom-left, bottom-right, top-left, top-right. */
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    /** CUBE's vertices in turn round the quad. */
    private static final int[] AROUND = {0, 1, 3, 2};

    boolean willDraw = false;
    boolean mirror = false;
    /**
     * NO_TEXTURE until the first upload after init creates this plane's texture.
     */
    int mTextureYId = OpenGlUtils.NO_TEXTURE;
    int mTextureUId = OpenGlUtils.NO_TEXTURE;
    int mTextureVId = OpenGlUtils.NO_TEXTURE;
    /**
     * Direct buffers sized for the current frame: Y holds width x height bytes, and U and V a
     * quarter of that each.
     */
    ByteBuffer mGLYBuffer;
    ByteBuffer mGLUBuffer;
    ByteBuffer mGLVBuffer;

    /**
     * Concurrent, so other threads can add tasks while the GL thread polls them in draw.
     */
    private final Queue<Runnable> mRunOnDraw = new ConcurrentLinkedQueue<>();
    private final FloatBuffer mCube = floats(CUBE);
    /**
     * Volatile, because setRotation swaps in a new buffer from another thread and draw uses
     * whichever one is current.
     */
    private volatile FloatBuffer mTexture = floats(TEXTURE);
    private final int[] mSamplers = new int[3];
    private int mProgram;
    private int mPosition;
    private int mTexCoord;
    /**
     * -1 before init; GL ignores a uniform set at location -1, and init queues the mirror again
     * once the real location is known.
     */
    private int mMirror = -1;

    /** Takes a YUV420P frame of width x height: its three planes are uploaded at the next draw. */
    synchronized void updateNV21Buffer(ByteBuffer yuv, int width, int height) {
        // Example: 640x480 gives a Y plane of 307200 bytes and U and V planes of 76800 each,
        // stored back to back in the frame array.
        int ySize = width * height;
        // Buffers are reallocated only when the frame size changes; frames of the same size reuse
        // them.
        if (mGLYBuffer == null || mGLYBuffer.capacity() != ySize) {
            mGLYBuffer = ByteBuffer.allocateDirect(ySize);
            mGLUBuffer = ByteBuffer.allocateDirect(ySize / 4);
            mGLVBuffer = ByteBuffer.allocateDirect(ySize / 4);
        }
        // Reads the backing array from index 0, so the frame must be array-backed and start there.
        byte[] frame = yuv.array();
        mGLYBuffer.clear();
        // flip leaves each buffer ready to be read from position 0 by the upload.
        mGLYBuffer.put(frame, 0, ySize).flip();
        mGLUBuffer.clear();
        mGLUBuffer.put(frame, ySize, ySize / 4).flip();
        mGLVBuffer.clear();
        mGLVBuffer.put(frame, ySize + ySize / 4, ySize / 4).flip();
        // The upload happens later on the GL thread; synchronized keeps two callers from filling
        // the shared buffers at the same time.
        mRunOnDraw.add(new YuvTextureUploadTask(this, width, height));
    }

    void setMirror(boolean mirror) {
        this.mirror = mirror;
        // Queued because a uniform can be set only with the program in use on the GL thread.
        mRunOnDraw.add(new UniformFloatTask(this, mMirror, mirror ? 1f : 0f));
    }

    /** Turns the picture clockwise by degrees, a multiple of 90. */
    void setRotation(int degrees) {
        // Each vertex, taken in AROUND order, gets the corner one quarter turn further on per 90
        // degrees. At 90, the bottom-left vertex gets bottom-right's corner (1,1), and
        // bottom-right gets top-right's (1,0).
        float[] coords = new float[8];
        for (int i = 0; i < 4; i++) {
            // The modulo wraps round the quad, so 360 behaves like 0.
            int from = AROUND[(i + degrees / 90) % 4];
            coords[2 * AROUND[i]] = TEXTURE[2 * from];
            coords[2 * AROUND[i] + 1] = TEXTURE[2 * from + 1];
        }
        mTexture = floats(coords);
    }

    /** Builds the program for a new GL surface; textures of an earlier one are gone. */
    void init() {
        mProgram = OpenGlUtils.loadProgram(VERTEX, FRAGMENT);
        mPosition = GLES20.glGetAttribLocation(mProgram, "position");
        mTexCoord = GLES20.glGetAttribLocation(mProgram, "texCoord");
        mSamplers[0] = GLES20.glGetUniformLocation(mProgram, "texY");
        mSamplers[1] = GLES20.glGetUniformLocation(mProgram, "texU");
        mSamplers[2] = GLES20.glGetUniformLocation(mProgram, "texV");
        mMirror = GLES20.glGetUniformLocation(mProgram, "mirror");
        // Texture ids from the previous surface are dropped so the next upload makes new ones, and
        // willDraw is reset so nothing is drawn with the old ids.
        mTextureYId = mTextureUId = mTextureVId = OpenGlUtils.NO_TEXTURE;
        willDraw = false;
        // Queues the current mirror value again now that the uniform's location is known.
        setMirror(mirror);
    }

    void draw() {
        GLES20.glUseProgram(mProgram);
        Runnable task;
        // Queued tasks run after glUseProgram, so uniform tasks apply to this program.
        while ((task = mRunOnDraw.poll()) != null)
            task.run();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The screen is still cleared when there is no frame to draw.
        if (!willDraw)
            return;
        // Units 0, 1 and 2 hold the Y, U and V planes, and each sampler is pointed at its unit.
        int[] textures = {mTextureYId, mTextureUId, mTextureVId};
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(mSamplers[i], i);
        }
        GLES20.glVertexAttribPointer(mPosition, 2, GLES20.GL_FLOAT, false, 0, mCube);
        GLES20.glEnableVertexAttribArray(mPosition);
        GLES20.glVertexAttribPointer(mTexCoord, 2, GLES20.GL_FLOAT, false, 0, mTexture);
        GLES20.glEnableVertexAttribArray(mTexCoord);
        // The four strip vertices make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static FloatBuffer floats(float[] values) {
        // Native byte order, because GL reads the buffer directly; position 0, so the attribute
        // starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
