/*
 * Replacement for the com.dutils utility library, which no registry serves:
 * written from this plug-in's calls, with only the members it uses.
 */
package com.dutils.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class IBufferFactory {
    private IBufferFactory() {
    }

    /** A direct buffer of n floats in native byte order, as GL reads it. */
    public static FloatBuffer newFloatBuffer(int n) {
        return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
