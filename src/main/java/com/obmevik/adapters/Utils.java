/*
 * Supplies the request token, the CRC-32 used both for request checksums and for checking signed
 * replies, and the home grid's column count. parseSignedJson splits a reply at its last newline
 * and compares the decimal CRC-32 of the text before it with the text after it.
 */
package com.obmevik.adapters;

import android.content.Context;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * The backend's request token and checksums, and the grid's column count.
 */
public class Utils {
    private static final String AUTH_TOKEN = "obmevik-app";
    /**
     * Target width of one grid column in dp.
     */
    private static final int COLUMN_WIDTH_DP = 160;

    public static String getAuthToken() {
        return AUTH_TOKEN;
    }

    /**
     * The CRC-32 of the text's UTF-8 bytes.
     */
    public static long crc32(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        // getValue gives the unsigned 32-bit value as a non-negative long, so its decimal form
        // never has a minus sign.
        return crc.getValue();
    }

    /**
     * Reads a signed reply: the JSON text, a newline, then the decimal CRC-32 of that text.
     */
    public static JSONObject parseSignedJson(String reply) throws JSONException {
        // Using the last newline lets the JSON span several lines. The empty string that
        // HttpHelper returns on failure has no newline and is rejected here.
        int end = reply.lastIndexOf('\n');
        if (end < 0) {
            throw new JSONException("unsigned reply");
        }
        String json = reply.substring(0, end);
        // trim tolerates spaces or a carriage return around the checksum.
        if (!String.valueOf(crc32(json)).equals(reply.substring(end + 1).trim())) {
            throw new JSONException("bad reply checksum");
        }
        return new JSONObject(json);
    }

    public static int getColumnCount(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A width of 1080 px at density 3 is 360 dp, and 360/160 truncates to 2; 1600 px at
        // density 2 gives 5. Narrow screens never get fewer than 2 columns.
        return Math.max(2, (int) (metrics.widthPixels / metrics.density / COLUMN_WIDTH_DP));
    }
}
