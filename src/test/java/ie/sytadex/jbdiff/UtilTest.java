package ie.sytadex.jbdiff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** memcmp over the tails from two offsets; readFromStream reads exactly n bytes or reports the early end. */
public class UtilTest {
    @Test
    public void memcmpComparesTheTails() {
        byte[] a = {9, 2, 3, 4};
        byte[] b = {7, 2, 3, 5, 6};
        // From offset 1, {2,3,4} is compared with {2,3,5,6}. Since 4 < 5 the result is -1, and the
        // swapped order gives 1.
        assertEquals(-1, Util.memcmp(a, 1, b, 1));
        assertEquals(1, Util.memcmp(b, 1, a, 1));
        // The tails {2,3,4} and {2,3} compare equal. Bytes past the shorter tail do not change the
        // result.
        assertEquals(0, Util.memcmp(a, 1, new byte[] {0, 0, 2, 3}, 2));
    }

    @Test
    public void readFromStreamReadsExactlyOrReportsTheEnd() throws IOException {
        // a stream that gives at most two bytes a read, as a socket may
        InputStream in = new FilterInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5, 6})) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping each read at two bytes forces readFromStream to loop until it has n
                // bytes.
                return super.read(b, off, Math.min(len, 2));
            }
        };
        byte[] buf = new byte[8];
        // Five bytes land at offset 3, so buf[3..7] holds 1 to 5.
        assertTrue(Util.readFromStream(in, buf, 3, 5));
        assertArrayEquals(new byte[] {0, 0, 0, 1, 2, 3, 4, 5}, buf);
        // Only one byte is left, so asking for two reports false.
        assertFalse(Util.readFromStream(in, buf, 0, 2));
    }
}
