package com.solrotia.gwtclient.util;

/**
 * RdpPacket 的本地实现, 只作为 copyFromPacket/copyToPacket 的参数类型
 */
public abstract class RdpPacket_Localised extends RdpPacket {
}
