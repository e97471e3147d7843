package com.draronex.diagnostic.dpack.v1;

import java.io.File;

/**
 * Reads the layout of a package of schema V1.
 */
public class DiagnosticPackageParserV1 {

    /**
     * The function PDF of a package for this culture and product, or null.
     */
    public static File findOutFunctionPdfFile(File installDir, String culture, String prodMacro) {
        throw new UnsupportedOperationException();
    }
}
