package com.solrotia.gwtclient.GwtClient;

/**
 * 配置文件; EditActivity 只声明了它
 */
public class CfgFileClass {
}
