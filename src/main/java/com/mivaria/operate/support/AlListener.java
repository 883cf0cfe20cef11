/*
 * A callback that receives an AlResult when an SDK call finishes.
 */
package com.mivaria.operate.support;

public interface AlListener<T> {
    void onFinished(AlResult<T> result);
}
