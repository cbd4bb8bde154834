/*
 * Checks Hashing's command-line entry, captured from standard out, and its hex encoding, which
 * prints each byte plus 128 as two digits.
 */
package net.gardelor.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HashingTest {

    /**
     * Swaps System.out for a buffer around Hashing.main and restores it in finally, even if main
     * throws.
     */
    private String main(String[] args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Hashing.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString().trim();
    }

    @Test
    public void mainPrintsTheHashOrTheUsage() throws Exception {
        // md5("abc") is 90 01 50 98 ...; each byte is written shifted by 128
        assertEquals("1081d018", main(new String[] {"abc", "MD5"}).substring(0, 8));
        // 40 hex digits are the 20 bytes of a SHA digest.
        assertEquals(40, main(new String[] {"abc", "SHA"}).length());
        assertEquals("Usage: Hashing [stringToHash] [Algo (eg. MD5 or SHA)]", main(new String[0]));
    }

    @Test
    public void bytesAreWrittenShiftedAndReadBack() {
        byte[] bytes = {0, -128, 127, 5};
        // After adding 128: 0 gives 80, -128 gives 00, 127 gives ff and 5 gives 85.
        assertEquals("8000ff85", Hashing.parseByteArray(bytes));
        assertArrayEquals(bytes, Hashing.parseString("8000ff85"));
    }
}
