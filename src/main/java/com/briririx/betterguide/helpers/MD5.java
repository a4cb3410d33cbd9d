/*
 * Computes the MD5 digest of a file's bytes and returns it as Base64 text.
 */
package com.briririx.betterguide.helpers;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5
{
    /**
     * Reads the file in 1024-byte blocks. On any failure, such as a missing file or a read error,
     * it prints the stack trace and returns "".
     */
    public static String computeBase64Md5(File file)
    {
        String base64_hash = "";
        try {
            InputStream is = new FileInputStream(file.getAbsolutePath());
            byte[] buffer = new byte[1024];

            MessageDigest digester = MessageDigest.getInstance("MD5");

            int read = 0;

            // The loop ends when read returns -1 at end of stream; a read of 0 bytes adds nothing
            // to the digest.
            while (read != -1) {
                read = is.read(buffer);
                if (read > 0) {
                    digester.update(buffer, 0, read);
                }
            }
            is.close();
            byte[] md5Bytes = digester.digest();
            // Base64.DEFAULT adds a line break at the end of the output.
            base64_hash = Base64.encodeToString(md5Bytes, Base64.DEFAULT);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return base64_hash;
    }
}
