// Stand-in for Mojang's ByteBufferBuilder: the host is not available here.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A growable native-order byte buffer. Builders append to it; each build takes the bytes
 * written since the previous build as one result, and once every result is closed the
 * buffer is reused from the start.
 */
public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer buf;
    private int writeOffset;
    private int resultOffset;
    private int openResults;

    public ByteBufferBuilder(int capacity) {
        buf = ByteBuffer.allocate(Math.max(capacity, 64)).order(ByteOrder.nativeOrder());
    }

    /** Makes room for {@code size} more bytes and returns where they start. */
    int reserve(int size) {
        int at = writeOffset;
        if (at + size > buf.capacity()) {
            int cap = buf.capacity();
            while (at + size > cap) cap *= 2;
            ByteBuffer nb = ByteBuffer.allocate(cap).order(ByteOrder.nativeOrder());
            nb.put(0, buf, 0, writeOffset);
            buf = nb;
        }
        writeOffset += size;
        return at;
    }

    ByteBuffer buffer() {
        return buf;
    }

    /** The bytes written since the last build, copied out; null when there are none. */
    ByteBuffer build() {
        int len = writeOffset - resultOffset;
        if (len == 0) return null;
        ByteBuffer out = ByteBuffer.allocateDirect(len).order(ByteOrder.nativeOrder());
        out.put(0, buf, resultOffset, len);
        resultOffset = writeOffset;
        openResults++;
        return out;
    }

    void release() {
        if (openResults > 0 && --openResults == 0 && resultOffset == writeOffset) {
            writeOffset = 0;
            resultOffset = 0;
        }
    }

    @Override
    public void close() {
        writeOffset = resultOffset = openResults = 0;
    }
}
