/*
 * Prunes a two-level diagnostic package menu tree in place and returns the same root object.
 * Second-level entries whose path does not exist on disk are removed first. Then any first-level
 * entry left with no children, or with null children, is removed as well.
 */
package com.peldatix;

import android.util.Log;

import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageMenuNode;

import java.io.File;

public final class CommonUtils {

    static String[] items={"China","America","Asia","Europe","Australia","EV","OBD","DEMO"};

    public static DiagnosticPackageMenuNode checkPackageMenuNode(
            DiagnosticPackageMenuNode datas) {

        // A null root, or one with no children, is returned unchanged.
        if (datas == null || datas.getChildren().size() == 0)
            return datas;
        DiagnosticPackageMenuNode data = datas;
        DiagnosticPackageMenuNode item;
        DiagnosticPackageMenuNode citem;
        for (int i = 0; i < data.getChildren().size(); i++) {
            item = data.getChildren().get(i);
            if (item.getChildren() != null) {
                for (int j = 0; j < item.getChildren().size(); j++) {
                    citem = item.getChildren().get(j);
                    File file = new File(citem.getPath());
                    if (!file.exists()) {
                        Log.d("data", "不存在文件：" + file.getPath());
                        // After a removal, j = -1 and the loop's j++ restart the scan at 0, so the
                        // element that shifted into slot j is not skipped.
                        item.getChildren().remove(j);
                        j = -1;//结束一次循环后，重新开始
                    }
                }
            }
            // A first-level node is removed the same way and the outer loop restarts from index 0.
            if (item == null || item.getChildren() == null || item.getChildren().size() == 0) {
                data.getChildren().remove(i);
                i = -1;//结束一次循环后，重新开始
            }
        }
        return data;
    }
}
