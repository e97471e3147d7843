/*
 * The outer class holds no fields of its own; it only nests BinsInfo, whose url and md5 are
 * private, null until set and stored by their setters with no checks.
 */
package com.draronex.dcloud.models;

import java.io.Serializable;

public class VCIVersionResult implements Serializable {
    /**
     * One VCI firmware file the cloud offers.
     */
    public static class BinsInfo implements Serializable {
        /**
         * Read and written only through getUrl and setUrl.
         */
        private String url;
        private String md5;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}
