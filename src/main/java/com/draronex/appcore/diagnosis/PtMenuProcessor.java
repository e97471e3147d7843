/*
 * Turns a menu message from the diagnostic engine into a JSON menu for the front end, and sends
 * the user's choice back. onProcess reads the item count from the fixed header and pulls that many
 * null-terminated UTF-8 strings from the body. It drops empty ones, strips icon tags that the
 * picture manager does not know, and keeps each title paired with its position in the message.
 * onUserInput relies on that state: it maps the on-screen position back to the message's index,
 * writes it into the saved message, reserializes it into the shared global buffer and posts it to
 * the engine, so onProcess must run first.
 */
package com.draronex.appcore.diagnosis;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.bpic.BpicManager;
import com.draronex.appcore.diagnosis.message.MenuMessage;
import com.draronex.appcore.recyclerview.activity.DataStreamActivityRpc;
import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.diagnostic.fwcom.CommonUtils;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMNotification;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DAVMDummyServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DummyDAVMNotification;
import com.draronex.legacycore.SharedMessage;

import io.netty.buffer.ByteBufUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PtMenuProcessor extends DiagnosisProcessor {

    private SharedMessage lastSharedMessage;//曾经处理的消息信息，用于选择后构建直接返回的消息
    /**
     * Titles shown in the current menu, in display order; rebuilt by every onProcess and read by
     * onUserInput to record the chosen item's text.
     */
    ArrayList<String> mListMenu = new ArrayList<>();
    /**
     * The message's own index of each shown item, since empty titles are not shown.
     */
    ArrayList<Integer> mMenuIndexes = new ArrayList<>();


    @Override
    protected void onEnter(int lastType) {
    }

    protected PtMenuProcessor(ProcessorContext context, int processorType) {
        super(context, processorType);
    }

    @Override
    protected void onExit(int nextType) {
    }

    @Override
    protected void onProcess(DAVMServiceClient davm, SharedMessage message, DAVMNotification notification) {
        lastSharedMessage = message;
        getContext().startLogTraceIfNecessary();
        // Number of strings to read from the body; an item whose parsing throws is skipped, so
        // fewer than this may be shown.
        int count = message.getHeader().getFixedHeader().getItemCount();
        MenuMessage menuMessage = new MenuMessage();
        menuMessage.title = message.getHeader().getTitle();
        //如果标题是乱码， 且语言是中文
        String culture = getContext().getCurrentPackage().getSelectedCulture();
        // Only for cultures containing cn or zh, such as zh-CN, is a title judged garbled replaced
        // by the package's display text. Lower-casing with an English locale keeps the match
        // independent of the device locale.
        if((culture.toLowerCase(Locale.ENGLISH).contains("cn") || culture.toLowerCase(Locale.ENGLISH).contains("zh")) && CommonUtils.isMessyCode(menuMessage.title) ){
            menuMessage.title = getContext().getCurrentPackage().getText();
        }

        // Both lists are cleared and filled together, so position k in mListMenu pairs with
        // mMenuIndexes.get(k).
        mListMenu.clear();
        mMenuIndexes.clear();
        ByteUtils.Finder finder = new ByteUtils.Finder();
        finder.setSource(message.getBody(), message.getBodyIndex());
        // Every pass reads the next string even when it is empty, so i stays the item's index in
        // the message; e.g. titles A, empty, B give shown items A and B with indexes 0 and 2.
        for (int i = 0; i < count; i++) {
            try {
                String title = finder.nextCString("UTF-8");
                if (!TextUtils.isEmpty(title)) {
                    //<#图片编号>
                    if (title.contains("<") && title.contains(">")) {//包含图标
                        if (title.contains("#")) {
                            String iconTag = title.substring(title.indexOf("<"));
                            // The name runs from the first '#' after '<' to the first '>'; for
                            // Tyre<DEF#Aif.jpg#Wi-Fi_2.png> this gives Aif.jpg#Wi-Fi_2.png, which
                            // is then trimmed to Aif.jpg.
                            String iconName = iconTag.substring(iconTag.indexOf("#") + 1, iconTag.indexOf(">"));
                            if (iconName.contains("#")) {//兼容<DEF#Aif.jpg#Wi-Fi_2.png> 这种写法
                                iconName = iconName.substring(0, iconName.indexOf("#"));
                            }
                            if(TextUtils.isEmpty(iconName)){//<DEF#>
                                title = title.substring(0 ,title.indexOf("<"));//去掉图标字符
                            } else {
                                BpicManager bpicManager = getContext().getApplicationContext().getBpicManager();
                                if (bpicManager != null) {
                                    if (!bpicManager.isBPIC(iconName)) {
                                        title = title.substring(0 ,title.indexOf("<"));//去掉无效的图标字符
                                    }
                                } else {
                                    title = title.substring(0, title.indexOf("<"));//去掉图标字符
                                }
                            }
                        } else {
                            title = title.substring(0 ,title.indexOf("<"));//去掉图标字符
                        }
                    }
                    mListMenu.add(title);
                    mMenuIndexes.add(i);
                }
            } catch (Exception e) {
                // A failing item is logged and skipped, and the loop goes on with the next index,
                // so later items keep their own indexes.
                e.printStackTrace();
            }
        }
        String[] menus = new String[mListMenu.size()];
        menuMessage.items = mListMenu.toArray(menus);

        String strJson = JSON.toJSONString(menuMessage);

        if (!TextUtils.isEmpty(strJson)) {
            // Title text holding a backslash followed by n is written by fastjson as an escaped
            // backslash plus n. Replacing backslash-n with n drops that escape, so the front end
            // parses the text as a line break.
            strJson = strJson.replaceAll("\\\\n", "\\n");
        }

        // The shared global diagnostic message is reused for every post, so body and code must
        // both be set before postDiagnosticMessageToFrontEnd.
        getContext().getGlobalDiagnosticMessage().setBody(strJson);
        getContext().getGlobalDiagnosticMessage().setCode(SharedMessage.PT_MENU);
        getContext().postDiagnosticMessageToFrontEnd();

        menuMessage.title = null;
    }

    @Override
    protected boolean onUserInput(UserInput input) {
        //记录给大数据模块
        if (mListMenu.size() > input.getKey()) {
            DataStreamActivityRpc.addMenu(mListMenu.get(input.getKey()));
        }
        if(input.getKey() == SharedMessage.KEY_ESC)//如果下一个页面如果是后Esc键退出
            DataStreamActivityRpc.removeLastPath();
        DataStreamActivityRpc.lastActionCanBeDispose = true;
        // onProcess must have run first, since lastSharedMessage is set there. The shown item's
        // index in the message is written before the message is serialized into the global
        // buffer, and that buffer is copied out as the content.
        int key = input.getKey();
        // A key inside the shown list is mapped to the message's own index, e.g. key 1 with
        // indexes [0, 2] sends 2; any other key is passed through unchanged.
        lastSharedMessage.getHeader().getFixedHeader().setSelectedIndex(
                key < mMenuIndexes.size() ? mMenuIndexes.get(key) : key);
        lastSharedMessage.writeBuffer(getContext().getGlobalBuffer());

        // ByteBufUtil.getBytes copies the buffer's readable bytes, so the content sent holds the
        // message just written.
        getContext().getGlobalDavmParameter().setMessageTime(new java.util.Date());
        getContext().getGlobalDavmParameter().setMessageContent(ByteBufUtil.getBytes(getContext().getGlobalBuffer()));
        getContext().postMessageToDAVMAutoReset();
        return true;
    }

    @Override
    protected void onProcessDummy(DAVMDummyServiceClient davm, SharedMessage message, DummyDAVMNotification notification) {
        // Dummy runs take the real path with a null client and notification, which onProcess never
        // reads.
        onProcess(null, message, null);
    }
}
