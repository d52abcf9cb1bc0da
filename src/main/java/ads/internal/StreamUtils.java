/*
 * Reads an InputStream fully into one byte array. readAll fills chunks that start at 8192 bytes
 * and double, queues them, and concatChunks copies the first n bytes from the queue into an
 * exact-size result.
 */
package ads.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Queue;

public final class StreamUtils {
    static {
        // Creates the helper instance when the class is loaded.
        new StreamSentinel();
    }

    public static byte[] readAll(InputStream inputStream) throws IOException {
        PreconditionChecks.checkNotNull(inputStream);
        Queue<byte[]> queue = new ArrayDeque<>(20);
        // Total byte budget; each chunk is the smaller of what is left and the doubling size, so
        // 8192, 16384, and so on.
        int i = 2147483639;
        int i2 = 8192;
        int i3 = 0;
        while (i > 0) {
            int min = Math.min(i, i2);
            byte[] bArr2 = new byte[min];
            queue.add(bArr2);
            int i4 = 0;
            while (i4 < min) {
                int read = inputStream.read(bArr2, i4, min - i4);
                if (read == -1) {
                    // At end of stream only the bytes read so far are copied, so the last chunk
                    // may be partly filled.
                    return concatChunks(queue, i3);
                }
                i3 += read;
                i4 += read;
            }
            i -= min;
            i2 = IntArithmetic.multiply(i2, 2);
        }
        // The budget is full, so one more byte means the data cannot fit in a single array.
        if (inputStream.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
        return concatChunks(queue, 2147483639);
    }

    public static byte[] concatChunks(Queue<byte[]> queue, int i) {
        byte[] bArr = new byte[i];
        int i2 = i;
        while (i2 > 0) {
            byte[] remove = queue.remove();
            int min = Math.min(i2, remove.length);
            System.arraycopy(remove, 0, bArr, i - i2, min);
            i2 -= min;
        }
        return bArr;
    }
}
