/*
 * Handles message-box messages from the diagnostic engine and the user's answers to them. For
 * flags MB_NONE and MB_PROGRESS, onProcess first releases the engine, passing Esc if the user
 * pressed it since the last release. It then dispatches on the flag: pictures and pre-scan VIN
 * details are parsed into their own message types, and every other flag goes through
 * processMessageMsg, which suppresses repeats. onUserInput clears the remembered text and either
 * holds back a first Esc for the next release or unlocks the engine with the key at once. The
 * Finder and lastMsgMessage persist between calls; onEnter resets the Esc flag and the remembered
 * message.
 */
package com.draronex.appcore.diagnosis;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.draronex.appcore.common.VinScanPathManager;
import com.draronex.appcore.diagnosis.message.ImageMessage;
import com.draronex.appcore.diagnosis.DiagnosticMessage.MessageMessage;
import com.draronex.appcore.diagnosis.DiagnosticMessage.VinDetailMessage;
import com.draronex.appcore.recyclerview.activity.DataStreamActivityRpc;
import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMNotification;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DAVMDummyServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DummyDAVMNotification;
import com.draronex.legacycore.SharedMessage;

import java.io.UnsupportedEncodingException;

public class PtMsgProcessor extends DiagnosisProcessor {

    /**
     * Last text message sent to the front end; its flag, index and text are compared with each new
     * message to skip duplicates. Null after onEnter until the first text message.
     */
    private MessageMessage lastMsgMessage;
    private boolean isEscPressed;//用户从消息框退出

    //获取上一次传递给前台的 "消息提请" 信息
    public MessageMessage getLastMsgMessage() {
        return lastMsgMessage;
    }


    @Override
    protected void onEnter(int lastType) {
        isEscPressed = false;//每一次进入MSG 重置
        lastMsgMessage = null;
    }

    protected PtMsgProcessor(ProcessorContext context, int processorType) {
        super(context, processorType);
    }

    @Override
    protected void onExit(int newType) {

    }

    /**
     * Created by whichever handler runs first and pointed at each new body with setSource, so no
     * field read survives between messages.
     */
    private ByteUtils.Finder finder;//复用Finder

    @Override
    protected void onProcess(DAVMServiceClient davm, SharedMessage message, DAVMNotification notification) {

        int flag = message.getHeader().getFixedHeader().getFlag();

        // Only these two flags release the engine here; a pending Esc from onUserInput is
        // delivered once and then cleared, so the next release sends KEY_NONE.
        if (flag == SharedMessage.MB_NONE || flag == SharedMessage.MB_PROGRESS) {
            if (isEscPressed) {
                unlock(SharedMessage.KEY_ESC);
            } else {
                unlock(SharedMessage.KEY_NONE);
            }
            if (isEscPressed) {
                isEscPressed = false;
            }
        }
        // Any flag other than MB_PICTURE and MB_PRESCAN, including the two released above, goes to
        // the text path.
        switch (flag) {
            case SharedMessage.MB_PICTURE:
                processShowPicture(message);
                break;
            case SharedMessage.MB_PRESCAN:
                processVinDetailMsg(davm, message, notification);
                break;
            default:
                processMessageMsg(davm, message, notification);
                break;
        }
    }

    private void unlock(int key) {
        // The key is sent as decimal text with the UNLOCK_WITH_SELECTED_KEY command.
        getContext().controlDavm("UNLOCK_WITH_SELECTED_KEY", String.valueOf(key));
    }

    private void processShowPicture(SharedMessage message) {
        int flag = message.getHeader().getFixedHeader().getFlag();
        ImageMessage imageMessage = new ImageMessage();
        imageMessage.title = message.getHeader().getTitle();
        imageMessage.flag = flag;

        if (finder == null) {
            finder = new ByteUtils.Finder();
        }
        // Body layout, read strictly in order: top-is-HTML byte, top prompt, image type byte,
        // image data, bottom-is-HTML byte, bottom prompt, a short button count, then per button a
        // short id, text and status byte. Reading out of this order shifts every later field.
        finder.setSource(message.getBody(), message.getBodyIndex());
        // Masking with 0xFF reads the byte as 0 to 255, so only a byte of exactly 1 sets the flag.
        imageMessage.isTopHtml = (finder.nextByte() & 0xFF) == 1;
        imageMessage.topPrompt = finder.nextCString();
        imageMessage.imageType = finder.nextByte() & 0xFF;
        imageMessage.imageData = finder.nextCString();

        imageMessage.isBottomHtml = (finder.nextByte() & 0xFF) == 1;
        imageMessage.bottomPrompt = finder.nextCString();
        int buttonCount = finder.nextShort();
        imageMessage.buttons = new ImageMessage.PictureButton[buttonCount];
        for (int i = 0; i < buttonCount; ++i) {
            imageMessage.buttons[i] = new ImageMessage.PictureButton();
            imageMessage.buttons[i].id = finder.nextShort();
            imageMessage.buttons[i].text = finder.nextCString();
            imageMessage.buttons[i].status = finder.nextByte() & 0xFF;
        }
        // WriteMapNullValue keeps null fields in the JSON as null instead of dropping them.
        getContext().getGlobalDiagnosticMessage().setBody(JSON.toJSONString(imageMessage, SerializerFeature.WriteMapNullValue));
        getContext().getGlobalDiagnosticMessage().setCode(SharedMessage.PT_MSG);
        getContext().postDiagnosticMessageToFrontEnd();
    }

    private void processVinDetailMsg(DAVMServiceClient davm, SharedMessage message, DAVMNotification notification) {
        int flag = message.getHeader().getFixedHeader().getFlag();

        VinDetailMessage vinMsg = new VinDetailMessage();
        vinMsg.flag = flag;
        vinMsg.title = message.getHeader().getTitle();
        vinMsg.vin = getContext().getCurrentVin();
        if (finder == null) {
            finder = new ByteUtils.Finder();
        }
        finder.setSource(message.getBody(), message.getBodyIndex());

        // Only run mode 1 reads text and scan path, saves the path for this VIN and posts the
        // details; in every mode the engine is then unlocked with 1.
        if(getContext().getCurrentRunMode() == 1){
            try {
                vinMsg.text = finder.nextCString();
                // The scan path is kept in the context as well, where PtStartProcessor reads it
                // when a diagnosis starts.
                getContext().setCurrentScanPath(finder.nextCString());
                vinMsg.scanPath = getContext().getCurrentScanPath();
                //将扫描路径数据保存到本地文件
                VinScanPathManager.storeVinScanPathData(getContext().getContext(), vinMsg.vin, vinMsg.scanPath);
            } catch (Exception e) {
                // A parse or storage failure is only logged; the details are still posted with
                // whatever fields were set.
                e.printStackTrace();
            }
            byte[] body = null;
            try {
                body = vinMsg.getBodyStr().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            getContext().postDiagnosticUserMessageToFrontEnd(121, 4, body);
        }
        unlock(1);
    }

    /**
     * 当 flag、index 和消息文字都与上一次相同时，不重复发送到 app端
     */
    private void processMessageMsg(DAVMServiceClient davm, SharedMessage message, DAVMNotification notification) {
        if (lastMsgMessage == null) {
            lastMsgMessage = new MessageMessage();
        }
        boolean sameFlag = false;
        boolean sameIndex = false;
        boolean sameText = false;
        int flag = message.getHeader().getFixedHeader().getFlag();
        int index = message.getHeader().getFixedHeader().getItemIndex();
        if (lastMsgMessage.flag == flag) {//相同时相同的类型
            sameFlag = true;
        }
        if (lastMsgMessage.index == index) {
            sameIndex = true;
        }
        //相同 flag 和 index 的 flag 14 消息不重复处理
        if(flag == SharedMessage.MB_PROGRESS && sameFlag && sameIndex){
            return;
        }
        if (finder == null) {
            finder = new ByteUtils.Finder();
        }
        finder.setSource(message.getBody(), message.getBodyIndex());
        String title = message.getHeader().getTitle();
        String text = finder.nextCString("UTF-8");

        // TextUtils.equals treats two nulls as equal, so a null text matches a fresh
        // MessageMessage whose text is still null.
        if (TextUtils.equals(lastMsgMessage.text, text)) {
            sameText = true;
        }
        //相同的text就不重新发送
        if (sameFlag && sameIndex && sameText) {
            return;
        }
        // The remembered fields change only when a message is actually sent, so the next
        // comparison is against what the front end shows.
        lastMsgMessage.title = title;
        lastMsgMessage.flag = flag;
        lastMsgMessage.index = index;
        lastMsgMessage.text = text;

        Log.d("MSG", ">>>>>>>" + lastMsgMessage.text);
        getContext().getGlobalDiagnosticMessage().setBody(lastMsgMessage.getBodyStr());
        getContext().getGlobalDiagnosticMessage().setCode(SharedMessage.PT_MSG);
        getContext().postDiagnosticMessageToFrontEnd();
    }

    @Override
    protected boolean onUserInput(UserInput input) {
        //清空 "消息提请" 中的信息
        if (lastMsgMessage != null) {
            // With the text cleared, the next message with the same flag and index counts as new
            // unless its text is empty too.
            lastMsgMessage.text = "";
        }
        // The last path entry is removed for every key, not only Esc.
        DataStreamActivityRpc.removeLastPath();
        // Only a first Esc is held back for the next release; a second Esc while one is pending,
        // or any other key, unlocks the engine at once.
        if (!isEscPressed && input.getKey() == SharedMessage.KEY_ESC) {
            //退出MSG页面，退到上一个menu界面
            isEscPressed = true;
        } else {
            unlock(input.getKey());
        }

        return true;
    }

    @Override
    protected void onProcessDummy(DAVMDummyServiceClient davm, SharedMessage message, DummyDAVMNotification notification) {
        // Dummy runs take the real path with a null client and notification, which the handlers
        // here never read.
        onProcess(null, message, null);
    }

}
