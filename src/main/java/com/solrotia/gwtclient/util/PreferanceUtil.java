package com.solrotia.gwtclient.util;

/**
 * 应用程序偏好设置
 * 
 */
public class PreferanceUtil {
}
