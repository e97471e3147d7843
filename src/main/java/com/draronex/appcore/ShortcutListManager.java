/*
 * Holds the shared list of shortcut models. The list is first parsed from a bundled JSON string
 * resource. It can later be replaced by a background fetch from the cloud upgrade service or by a
 * list the caller supplies. getInstance builds one shared instance on first use, which parses the
 * resource at that point. init starts a thread that swaps the field in only on a successful,
 * non-empty answer, so getShortcutList returns the bundled list until that thread assigns a new
 * one.
 */
package com.draronex.appcore;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.draronex.dcloud.NetPadCloudUpgradeService;
import com.draronex.dcloud.models.LoginServiceResult;
import com.draronex.dcloud.models.OperatingResult;
import com.draronex.dcloud.models.PadCloudUpgradeWebServiceParameter;
import com.draronex.dcloud.models.ShortcutListModel;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.settings.ApplicationEnvironment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ShortcutListManager {
    private static final String TAG = "ShortcutListManager";
    private static ShortcutListManager helper = null;
    private List<ShortcutListModel> mListShortcut = null;// 保存链接领先方的对应关系
    /**
     * The parsed resource result is kept as a field, but only its Result list is read here.
     */
    private OperatingResult<List<ShortcutListModel>> result = null;

    /**
     * Reads R.string.links through the context from ContextHolder and parses it with fastjson. The
     * TypeReference keeps the generic ShortcutListModel element type despite erasure.
     */
    private ShortcutListManager() {
        Context context = ContextHolder.getContext();
        String datas = context.getResources().getString(
                R.string.links);
        Type type = new TypeReference<OperatingResult<List<ShortcutListModel>>>() {
        }.getType();
        result = JSON.parseObject(datas, type);
        // If the resource JSON has no Result, the list starts as null.
        mListShortcut = result.Result;
    }

    /**
     * The first call parses the resource; every later call returns that same instance.
     */
    public static ShortcutListManager getInstance() {
        if (helper == null) {
            helper = new ShortcutListManager();
        }
        return helper;
    }

    /**
     * Returns at once, and each call starts a new thread that sends the user's culture, the
     * session ID as Ticket and the server code.
     */
    public void init(final ApplicationEnvironment environment,
                     final LoginServiceResult remoteSession) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String serverUrl = environment.getSettings().getModelProfile()
                        .getCloudUpgradeServiceUri();
                NetPadCloudUpgradeService service = new NetPadCloudUpgradeService(
                        serverUrl);
                PadCloudUpgradeWebServiceParameter param = new PadCloudUpgradeWebServiceParameter();
                param.CultureInfo = environment.getSettings().getUserProfile()
                        .getCulture();
                param.Ticket = remoteSession.SessionID;
                param.Server = remoteSession.ServerCode;

                OperatingResult<List<ShortcutListModel>> opres = service
                        .GetShortcutList(param);

                // The current list is kept when the reply is null, has a non-zero ErrorCode, or
                // has a null or empty Result.
                if (opres != null && opres.ErrorCode == 0
                        && opres.Result != null && opres.Result.size() > 0) {
                    Log.d(TAG, "获取链接车对应关系成功...");
                    mListShortcut = opres.Result;
                }
            }
        });
        thread.start();
    }

    /**
     * Null or empty input is ignored, so this setter never clears the list.
     */
    public void setShortcutList(ArrayList<ShortcutListModel> mList) {
        if (mList == null || mList.size() == 0)
            return;
        mListShortcut = mList;
    }

    /**
     * Returns the shared reference itself, which may be null if the resource had no Result.
     */
    public List<ShortcutListModel> getShortcutList() {
        return mListShortcut;
    }

}
