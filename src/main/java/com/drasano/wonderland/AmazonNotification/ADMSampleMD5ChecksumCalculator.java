package com.drasano.wonderland.AmazonNotification;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * ADM's checksum of a data message, the one it sends as adm_message_md5: the key-value pairs
 * sorted by key, written as key:value and joined by commas, then the MD5 of their UTF-8 bytes in
 * Base64.
 */
public class ADMSampleMD5ChecksumCalculator {

    public String calculateChecksum(final Map<String, String> input) {
        final StringBuilder data = new StringBuilder();
        for (final Map.Entry<String, String> entry : new TreeMap<String, String>(input).entrySet()) {
            if (data.length() > 0) {
                data.append(',');
            }
            data.append(entry.getKey()).append(':').append(entry.getValue());
        }
        try {
            final byte[] md5 = MessageDigest.getInstance("MD5").digest(
                    data.toString().getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(md5, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
