package com.app.funsnap.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class CRC {

    /**
     * Standard CRC-32 of the rest of the stream, as an unsigned decimal number.
     */
    public static String fileCrc32(InputStream in) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            crc.update(buffer, 0, n);
        }
        return String.valueOf(crc.getValue());
    }
}
