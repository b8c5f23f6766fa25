package com.solrotia.gwtclient.utils;

/**
 * 下拉视图; TabHostActivity 只声明了它
 */
public class PullDownView {
}
