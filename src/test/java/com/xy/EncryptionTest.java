package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.xy.common.xysdk.util.StringUtils;
import com.xy.mid_common.utils.AesUtil;
import com.xy.mid_common.utils.NetworkUtil;
import com.xy.praise.CryptUtil;
import com.xy.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    /**
     * Parses everything after the first '?'. If there is no '?', indexOf gives -1 and the whole
     * string is parsed.
     */
    private static Map<String, String> query(String url) {
        return StandInServer.parse(url.substring(url.indexOf('?') + 1), true);
    }

    @Test
    public void eachModuleRoundTrips() throws Exception {
        StringBuilder q = new StringBuilder("&name=张三&password=a+b/c=");
        Map<String, String> x = query(StringUtils.AESencryption(null, q, "https://api.xy.example/p"));
        // StringUtils' variant adds an empty imei parameter before encrypting, so the decrypted
        // text is the input plus "&imei=".
        assertEquals(q + "&imei=", StringUtils.AESdecrypt(x.get("o"), x.get("t")));

        Map<String, String> m = query(NetworkUtil.AESencryption(null, q, "https://api.xy.example/v", "k"));
        assertEquals(q.toString(), AesUtil.Decrypt(m.get("o"), "k", m.get("t")));

        Map<String, String> p = CryptUtil.encryptParams(q);
        assertEquals(q.toString(), CryptUtil.decrypt(p.get("o"), p.get("t")));
        // The builder still holds its original text, so the encryptors read it without appending
        // to it.
        assertEquals("&name=张三&password=a+b/c=", q.toString());
    }

    @Test
    public void aDamagedCipherTextIsRefused() throws Exception {
        // StringUtils.AESdecrypt refuses a value it did not produce by returning null, while
        // CryptUtil.decrypt must throw.
        assertNull(StringUtils.AESdecrypt("aGVsbG8=", "t"));
        try {
            CryptUtil.decrypt("aGVsbG8=", "t");
            fail();
        } catch (Exception expected) {
        }
    }
}
