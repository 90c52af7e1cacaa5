package com.pelvefen.document.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON to object through fastjson.
 */
public class JsonParser {

    /**
     * Null for empty input; malformed JSON throws.
     */
    public static <T> T parse(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }
}
