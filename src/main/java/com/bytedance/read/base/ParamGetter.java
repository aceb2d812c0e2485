package com.bytedance.read.base;

/**
 * defValue is the fallback result, and the return type is untyped Object.
 */
public interface ParamGetter {

    /**
     * @param uniqueId 唯一id
     * @param defValue 默认值
     */
    Object get(String uniqueId, Object defValue);

}
