package com.app.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class Buffers
{
    /**
     * The unit square as a triangle strip: four x, y pairs, in a direct buffer in native order.
     */
    public static final FloatBuffer quadVertices = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    static
    {
        // Rewinds to position 0 after the put, so readers start at the first vertex.
        quadVertices.put(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 }).position(0);
    }
}
