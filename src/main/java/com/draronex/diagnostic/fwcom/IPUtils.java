package com.draronex.diagnostic.fwcom;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Locale;

public final class IPUtils {

    private IPUtils() {
    }

    /**
     * The first IPv4 address of the named interface with its prefix length, e.g.
     * "192.168.1.20/24". Returns "" when the interface is missing, down or has no IPv4 address.
     */
    public static String getIpAddrMaskForInterfaces(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            if (networkInterface == null || !networkInterface.isUp()) {
                return "";
            }
            for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                if (address.getAddress() instanceof Inet4Address) {
                    return String.format(Locale.ENGLISH, "%s/%d",
                            address.getAddress().getHostAddress(), address.getNetworkPrefixLength());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
