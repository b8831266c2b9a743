/*
 * Checks that GZipUtil.compress and uncompress round-trip a JSON string with non-ASCII text, under
 * both charsets from ConfigConstant.
 */
package com.taobao.wswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.taobao.wswitch.constant.ConfigConstant;
import com.taobao.wswitch.util.GZipUtil;

import org.junit.Test;

public class GZipUtilTest {

    @Test
    public void uncompressGivesBackWhatCompressTook() {
        String text = "{\"banner\":\"on\",\"title\":\"配置中心\"}";
        for (String charset : new String[]{ConfigConstant.GZIP_DEFAULT_CHARSET, ConfigConstant.DEFAULT_CHARSET}) {
            String compressed = GZipUtil.compress(text, charset);
            // This only checks that the output differs from the input, not what format it has.
            assertNotEquals(text, compressed);
            // The charset is the assertion message, so a failure names the charset that broke.
            assertEquals(charset, text, GZipUtil.uncompress(compressed, charset));
        }
    }
}
