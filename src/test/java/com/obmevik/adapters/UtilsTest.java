/*
 * Checks Utils.crc32 against known CRC-32 values. Also checks that Utils.parseSignedJson accepts a
 * reply only when its last line is the checksum of the JSON before it.
 */
package com.obmevik.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.junit.Test;

public class UtilsTest {
    @Test
    public void checksumIsTheCrc32OfTheUtf8Bytes() {
        // The standard CRC-32 check value for the ASCII digits 1 to 9.
        assertEquals(0xCBF43926L, Utils.crc32("123456789"));
        // é takes two bytes in UTF-8, so this fails if the checksum is taken over chars or another
        // charset.
        assertEquals(0x0E048D3EL, Utils.crc32("\u00e9"));
    }

    @Test
    public void signedReplyParsesOnlyWithItsChecksum() throws JSONException {
        String json = "{\"status\":\"success\"}";
        assertEquals("success", Utils.parseSignedJson(json + "\n" + Utils.crc32(json)).getString("status"));
        // A checksum of other text, no checksum line at all, and empty input must all throw.
        assertThrows(JSONException.class, () -> Utils.parseSignedJson("{\"status\":\"error\"}\n" + Utils.crc32(json)));
        assertThrows(JSONException.class, () -> Utils.parseSignedJson(json));
        assertThrows(JSONException.class, () -> Utils.parseSignedJson(""));
    }
}
