/*
 * One node of a tree built from nested instances, each holding its display text, path, optional
 * package description and child list. The shape of the tree comes entirely from whatever code
 * calls setChildren.
 */
package com.draronex.diagnostic.fwcom.servicedriver.dpack;

import java.util.List;

/**
 * A node of the installed-package tree: a directory (type 0) or a package (type 1).
 */
public class DiagnosticPackageMenuNode {
    /**
     * A plain int that accepts any value; nothing here checks it against the two documented kinds.
     */
    private int type;
    private String text;
    private String path;
    private DiagnosticPackageInfo packageInfo;
    /**
     * Null until set. The list is stored and returned as the same reference, so edits the caller
     * makes to it later change this node's children.
     */
    private List<DiagnosticPackageMenuNode> children;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public DiagnosticPackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(DiagnosticPackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public List<DiagnosticPackageMenuNode> getChildren() {
        return children;
    }

    public void setChildren(List<DiagnosticPackageMenuNode> children) {
        this.children = children;
    }
}
