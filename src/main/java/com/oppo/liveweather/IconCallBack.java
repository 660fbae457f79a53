/*
 * Lets the launcher tell the renderer whether its icon is steady.
 */
package com.oppo.liveweather;

/**
 * @brief 由launcher实现并经view传入，告知其图标是否静止
 */
public interface IconCallBack {
    boolean isSteadyState();
}
