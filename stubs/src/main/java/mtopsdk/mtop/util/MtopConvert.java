/*
 * Stand-in for the gateway client's converter. A data object becomes a request: its API_NAME and
 * VERSION fields name the API, and every other non-null field is a parameter, as text. An
 * answer's JSON becomes the given response data class.
 */
package mtopsdk.mtop.util;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopConvert {

    public static MtopRequest inputDoToMtopRequest(IMTOPDataObject input) {
        String apiName = null;
        String version = null;
        Map<String, String> params = new LinkedHashMap<>();
        try {
            for (Class<?> c = input.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(input);
                    if ("API_NAME".equals(field.getName())) {
                        apiName = (String) value;
                    } else if ("VERSION".equals(field.getName())) {
                        version = (String) value;
                    } else if (value != null) {
                        params.put(field.getName(), String.valueOf(value));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return new MtopRequest(apiName, version, JSON.toJSONString(params));
    }

    public static BaseOutDo mtopResponseToOutputDO(MtopResponse response, Class<? extends BaseOutDo> outClass) {
        if (response == null || response.getBytedata() == null) {
            return null;
        }
        return JSON.parseObject(new String(response.getBytedata(), StandardCharsets.UTF_8), outClass);
    }
}
