/*
 * A HashMap subtype for request parameters, with no behavior of its own.
 */
package com.galvafen.sdk.utils.http.param;

import java.util.HashMap;

/**
 * 接口请求参数
 */
public class BLRequestParam<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;
}
