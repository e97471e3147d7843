/*
 * Holds the list of ECU files in a private field; getEcuFiles returns the held list itself, with
 * no copy, and it is null until setEcuFiles is called.
 */
package com.draronex.dcloud.models;

import java.io.Serializable;
import java.util.List;

/**
 * The ECU data files the cloud lists for a QC device.
 */
public class ECUDataListResult implements Serializable {
    private List<EcuFilesDTO> ecuFiles;

    public List<EcuFilesDTO> getEcuFiles() {
        return ecuFiles;
    }

    public void setEcuFiles(List<EcuFilesDTO> ecuFiles) {
        this.ecuFiles = ecuFiles;
    }

    /**
     * One listed file: its file name and a localExists flag, set and read only through accessors.
     */
    public static class EcuFilesDTO implements Serializable {
        private String fileName;
        /**
         * False unless setLocalExists sets it, as Java defaults boolean fields.
         */
        private boolean localExists;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public boolean isLocalExists() {
            return localExists;
        }

        public void setLocalExists(boolean localExists) {
            this.localExists = localExists;
        }
    }
}
