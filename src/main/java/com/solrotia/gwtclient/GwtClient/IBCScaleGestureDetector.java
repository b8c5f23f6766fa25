package com.solrotia.gwtclient.GwtClient;

/**
 * 缩放手势检测器, 只作为 OnScaleGestureListener 的参数类型
 */
public class IBCScaleGestureDetector {
}
