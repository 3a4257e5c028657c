/*
 * Checks that an object signed with an HMAC verifies only under a MAC keyed the same way, and that
 * the signed object can be read back.
 */
package NortaZo.security;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DFSignedObjectTest {

    static Mac mac(String key) throws Exception {
        // Each call returns a fresh HMAC-SHA1 instance keyed with the UTF-8 bytes of the key, so
        // signing and every verify start from a clean state.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return mac;
    }

    @Test
    void macSignedObjectVerifiesOnlyWithTheSameKey() throws Exception {
        DFSignedObject signed = new DFSignedObject("policy", mac("admin key"), 12);

        assertTrue(signed.isMAC());
        assertTrue(signed.verify(mac("admin key")));
        assertFalse(signed.verify(mac("other key")));
        assertEquals("policy", signed.getObject());
    }
}
