/*
 * Serializable holder for one prompt node: name and text fields, integer codes, a list of lines,
 * child prompts of the same type, and extension tables. The forks list lets prompts nest into a
 * tree. Each extension table is an ExtObj made of rows of cells plus column widths. The class has
 * only getters and setters, with no checks or logic. The getters return the stored lists
 * themselves, so changes made through a returned list change this object.
 */
package com.draronex.appcore.diagnosis.message;

import com.draronex.appcore.diagnosis.DiagnosticMessage.linesDTO;

import java.io.Serializable;
import java.util.ArrayList;

public class PromptDTO  implements Serializable {
    private String name;
    private String abbr;
    private int topotype;
    private int nodetype;
    private int status;
    private String string;
    private int checked;
    private int dtccount;
    private ArrayList<linesDTO> lines;
    /**
     * Child prompts of the same type, which make the structure recursive.
     */
    private ArrayList<PromptDTO> forks;
    private ArrayList<ExtObj> extLists;
    /**
     * Starts false, and only setUpdateExtLists changes it.
     */
    private boolean updateExtLists = false;
    /**
     * One cell of an extension table row, with an id, text, type and status.
     */
    public static class RowObjectItem {
        public int id;
        public String text;
        public int type;
        public int status;
    }

    /**
     * One table row: its index, a status and its cells in order.
     */
    public static class RowObject  {
        public int index;
        public int status;
        public ArrayList<RowObjectItem> items;
    }

    /**
     * A titled table made of rows and a list of integer column widths.
     */
    public static class ExtObj {
        public String title;
        public ArrayList<RowObject> rowObjects;
        public ArrayList<Integer> colWidths;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public int getTopotype() {
        return topotype;
    }

    public void setTopotype(int topotype) {
        this.topotype = topotype;
    }

    public int getNodetype() {
        return nodetype;
    }

    public void setNodetype(int nodetype) {
        this.nodetype = nodetype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getDtccount() {
        return dtccount;
    }

    public void setDtccount(int dtccount) {
        this.dtccount = dtccount;
    }

    public ArrayList<linesDTO> getLines() {
        return lines;
    }

    public void setLines(ArrayList<linesDTO> lines) {
        this.lines = lines;
    }

    /**
     * Returns the live list, not a copy, and it may be null if never set.
     */
    public ArrayList<PromptDTO> getForks() {
        return forks;
    }

    public void setForks(ArrayList<PromptDTO> forks) {
        this.forks = forks;
    }

    public ArrayList<ExtObj> getExtLists() {
        return extLists;
    }

    public void setExtLists(ArrayList<ExtObj> extLists) {
        this.extLists = extLists;
    }

    public boolean isUpdateExtLists() {
        return updateExtLists;
    }

    public void setUpdateExtLists(boolean updateExtLists) {
        this.updateExtLists = updateExtLists;
    }
}
