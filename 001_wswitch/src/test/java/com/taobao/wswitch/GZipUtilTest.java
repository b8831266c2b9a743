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
        String compressed = GZipUtil.compress(text, ConfigConstant.GZIP_DEFAULT_CHARSET);
        assertNotEquals(text, compressed);
        assertEquals(text, GZipUtil.uncompress(compressed, ConfigConstant.GZIP_DEFAULT_CHARSET));
    }
}
