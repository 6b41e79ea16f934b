/*
 * Provides two static byte helpers: a memcmp-style comparison of two arrays from given offsets,
 * and a read that fills an exact number of bytes from a stream.
 */
package ie.sytadex.jbdiff;

import java.io.IOException;
import java.io.InputStream;

public class Util
{
  /**
   * Implement memcmp.
   * (no libc memcmp in Java)
   */
  public static final int memcmp(byte buf1[], int offset1, byte buf2[], int offset2) {
    // Only the overlapping span is compared, so a prefix counts as equal: {1,2} against {1,2,3}
    // gives 0. Java bytes are signed, so 0x80 (-128) sorts before 0x01.
    int minlength = Math.min((buf1.length - offset1),(buf2.length - offset2));    
    int n;
    for(n=0; n < minlength; n++) {
      int b1 = offset1+n;
      int b2 = offset2+n;      
      if( buf1[ b1 ] != buf2[ b2 ] ) {
        return ( buf1[ b1 ] < buf2[ b2 ] ) ? -1 : +1;
      }
    }
    return 0;
  }

  /**
   * Read exactly bytes_to_read bytes from the InputStream.
   */
  public static final boolean readFromStream(InputStream inStream,
                                             byte dataBuffer[],
                                             int offset,
                                             int bytesToRead)
    throws IOException {
    int t;
    int bytesRead;    
    // read may return fewer bytes than asked, so this loops. If the stream ends early, it returns
    // false and leaves the buffer partly filled.
    for(bytesRead=0; bytesRead < bytesToRead; bytesRead += t) {
      t = inStream.read(dataBuffer, offset+bytesRead, bytesToRead-bytesRead);
      if( t < 0 ) {
        System.err.println("readFromStream(): returning prematurely. Read "+bytesRead+" bytes");
        return false;
      }
    }
    return true;
  }

}
