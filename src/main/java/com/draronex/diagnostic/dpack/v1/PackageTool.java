package com.draronex.diagnostic.dpack.v1;

/**
 * The licence file (license.dat) of an installed package, bound to a serial number.
 */
public class PackageTool {

    public static boolean ValidateLicense(String packagePath, String serialNo) {
        throw new UnsupportedOperationException();
    }

    public static void GenerateLicense(String packagePath, String serialNo) {
        throw new UnsupportedOperationException();
    }
}
