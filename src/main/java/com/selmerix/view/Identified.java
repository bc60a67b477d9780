/*
 * Interface for data objects that expose a unique long identifier.
 */
package com.selmerix.view;

/**
 * 所有有唯一标识的数据对象的接口
 */
public interface Identified {

    long getId();

}
