/*
 * Turns a DAVM file-selection request into a sorted folder listing for the front end, then sends
 * the user's choice back to the DAVM. onProcess decodes the header flags and body into a
 * FileMessage, lists and sorts the folder, keeps both the request and the FileMessage, and posts
 * the message as JSON. processFileInput later reads those two fields, builds the reply inside the
 * same SharedMessage and writes it through the shared global buffer, so onProcess must run before
 * any user input. Both fields are cleared on enter and on exit.
 */
package com.draronex.appcore.diagnosis;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.diagnosis.DiagnosticMessage.FileMessage;
import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMNotification;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DAVMDummyServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dummy.DummyDAVMNotification;
import com.draronex.legacycore.SharedMessage;

import io.netty.buffer.ByteBufUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PtFileProcessor extends DiagnosisProcessor {
    /**
     * Request being answered; its header and body are overwritten in place to form the reply.
     */
    private SharedMessage lastSharedMessage;
    private FileMessage lastFileMessage;

    protected PtFileProcessor(ProcessorContext context, int processorType) {
        super(context, processorType);
    }

    @Override
    protected void onEnter(int previousType) {
        lastSharedMessage = null;
        lastFileMessage = null;
    }

    @Override
    protected void onExit(int nextType) {
        lastSharedMessage = null;
        lastFileMessage = null;
    }

    @Override
    protected void onProcess(DAVMServiceClient client, SharedMessage message, DAVMNotification notification) {
        lastSharedMessage = message;

        FileMessage msg = new FileMessage();
        msg.title = message.getHeader().getTitle();
        // Header fields pick the dialog options: a flag above zero selects all, state 1 allows
        // typed input, state 2 reports plain file picks, and a mark of zero or below allows
        // several entries to be selected.
        msg.selectAll = message.getHeader().getFixedHeader().getFlag() > 0;
        msg.canInput = message.getHeader().getFixedHeader().getState() == 1;
        msg.notifyWhenSelectFile = message.getHeader().getFixedHeader().getState() == 2;
        msg.canMultiSelected = message.getHeader().getFixedHeader().getMark() <= 0;

        ByteUtils.Finder finder = new ByteUtils.Finder();
        // Body is read in this order: folder path, file name pattern, a 16-bit count, that many
        // file names, and then prompt and default value only when input is allowed.
        finder.setSource(message.getBody(), message.getBodyIndex());
        msg.folderPath = finder.nextCString("UTF-8");
        String filePredictString = finder.nextCString("UTF-8");
        int filePredictCount = finder.nextShort();
        msg.mustSelectedFiles = new String[filePredictCount];
        for (int i = 0; i < filePredictCount; ++i) {
            String tmp = finder.nextCString("UTF-8");
            if (!TextUtils.isEmpty(tmp)) {
                // Names are lower-cased with an English locale so the result does not depend on
                // the device language; an empty name is stored as an empty string, so the array
                // holds no nulls.
                msg.mustSelectedFiles[i] = tmp.toLowerCase(Locale.ENGLISH);
            } else {
                msg.mustSelectedFiles[i] = "";
            }
        }

        if (msg.canInput) {
            msg.prompt = finder.nextCString("UTF-8");
            msg.defaultValue = finder.nextCString("UTF-8");
        }

        // get files
        msg.items = listFileItems(msg.folderPath, filePredictString, true);

        // sort files
        msg.items = sortFileItem(msg.items);

        // Kept so that processFileInput can read folderPath and notifyWhenSelectFile.
        lastFileMessage = msg;

        getContext().getGlobalDiagnosticMessage().setBody(JSON.toJSONString(msg));
        getContext().getGlobalDiagnosticMessage().setCode(SharedMessage.PT_FILE);
        getContext().postDiagnosticMessageToFrontEnd();
    }

    @Override
    protected void onProcessDummy(DAVMDummyServiceClient client, SharedMessage message, DummyDAVMNotification notification) {
        // The dummy path runs the same decoding; onProcess does not use the client or the
        // notification.
        this.onProcess(null, message, null);
    }

    @Override
    protected boolean onUserInput(UserInput input) {
        // Relies on onProcess having stored lastSharedMessage; any message type outside the listed
        // prompt types is refused with false.
        int messageType = lastSharedMessage.getHeader().getFixedHeader().getType();
        switch (messageType) {
            case SharedMessage.PT_INPUT:
            case SharedMessage.PT_MULTIINPUT:
            case SharedMessage.PT_FILE:
            case SharedMessage.PT_ZOO:
            case SharedMessage.PT_HEX:
            case SharedMessage.PT_PROG:
                break;
            default:
                return false;
        }
        String language = getContext().getApplicationContext().getEnvironmentBuilder().getEnvironment().getSettings().getUserProfile().getCulture();
        // The user's culture string is passed on to the body builders.
        this.processFileInput(input.getKey(), input.getParameters(), language);
        return true;
    }

    private boolean processFileInput(int selectedIndex, String[] parameters, String language) {
        // Only ESC may arrive with no parameters; any other key with nothing selected sends
        // nothing.
        if ((parameters == null || parameters.length == 0) && selectedIndex != SharedMessage.KEY_ESC) {
            // nothing selected and not KEY_ESC
            return false;
        }
        String fileParent = lastFileMessage.folderPath;
        // Makes sure exactly one slash separates folder and name, e.g. folder "logs" and name
        // "a.bin" give "logs/a.bin".
        if (!fileParent.endsWith("/"))
            fileParent += "/";
        if (selectedIndex == SharedMessage.KEY_OK || selectedIndex == SharedMessage.KEY_ESC) {
            // send the key; 65530 also carries the selected items
            lastSharedMessage.getHeader().getFixedHeader().setSelectedIndex(selectedIndex);
            // OK carries the selected names as the body and their count as itemCount. If no body
            // can be built, itemCount becomes 0 and the body received from the DAVM is left as is.
            // ESC sends only the key.
            if (selectedIndex == SharedMessage.KEY_OK) {
                byte[] messageBody = buildMessageBody(parameters, language);
                if (messageBody != null) {
                    lastSharedMessage.getHeader().getFixedHeader().setItemCount(parameters.length);
                    lastSharedMessage.setBody(messageBody);
                } else {
                    lastSharedMessage.getHeader().getFixedHeader().setItemCount(0);
                }
            }
        } else {
            // select/input: maybe folder
            String filePath = fileParent + parameters[0];
            // Any other key means a typed or picked name; a name that is not an existing regular
            // file is handled as a folder.
            File targetFile = new File(filePath);
            if (!targetFile.exists() || !targetFile.isFile()) {
                // input folder
                if (!targetFile.exists()) {
                    // A missing folder is created before its name is sent back with the pressed
                    // key.
                    targetFile.mkdir();
                }

                lastSharedMessage.getHeader().getFixedHeader().setSelectedIndex(selectedIndex);
                byte[] messageBody = buildCStringBody(parameters[0], language);
                if (messageBody == null)
                    return false/*cancel*/;

                lastSharedMessage.setBody(messageBody);
            } else {
                // select file, send the file name only if notifyWhenSelectFile = true
                if (!lastFileMessage.notifyWhenSelectFile)
                    return true/*selected file*/;

                // A picked existing file is reported with KEY_NONE, and only when the request
                // asked for this notification; otherwise nothing is sent.
                lastSharedMessage.getHeader().getFixedHeader().setSelectedIndex(SharedMessage.KEY_NONE);
                byte[] messageBody = buildCStringBody(parameters[0], language);
                if (messageBody == null)
                    return false/*cancel*/;

                lastSharedMessage.setBody(messageBody);
            }
        }
        // Serialises the edited request into the shared global buffer, copies its readable bytes
        // into the DAVM parameter with the current time, and posts it.
        lastSharedMessage.writeBuffer(getContext().getGlobalBuffer());
        getContext().getGlobalDavmParameter().setMessageTime(new Date());
        getContext().getGlobalDavmParameter().setMessageContent(ByteBufUtil.getBytes(getContext().getGlobalBuffer()));
        getContext().postMessageToDAVMAutoReset();
        return true;
    }

    /**
     * Lists the folder through PtFileFilter with the raw pattern. A missing folder yields an empty
     * array and is created only when userInputState is true. A null result from listFiles also
     * yields an empty array.
     */
    public static FileMessage.FileItem[] listFileItems(String folder, final String filePredictString, boolean userInputState) {
        File dir = new File(folder);
        FileMessage.FileItem[] items;
        if (!dir.exists()) {
            if (userInputState) {
                dir.mkdirs();
            }
            items = new FileMessage.FileItem[0];
        } else {
            fixRegexString(filePredictString);
            File[] files = dir.listFiles(new PtFileFilter(filePredictString));
            if (files == null || files.length == 0) {
                items = new FileMessage.FileItem[0];
            } else {
                items = new FileMessage.FileItem[files.length];
                for (int i = 0; i < files.length; ++i) {
                    items[i] = new FileMessage.FileItem();
                    // Only the directory flag and the bare name are kept.
                    items[i].isFolder = files[i].isDirectory();
                    items[i].name = files[i].getName();
                }
            }
        }
        return items;
    }

    /**
     * Sorts in place and returns the same array, first by name and then with folders ahead of
     * files.
     */
    private FileMessage.FileItem[] sortFileItem(FileMessage.FileItem[] items) {
        if (items == null || items.length == 0) {
            return items;
        }
        // name asc
        FileMessage.FileItem temp;
        for (int i = 0; i < items.length - 1; i++) {
            for (int j = 0; j < items.length - i - 1; j++) {
                // String.compareTo orders by UTF-16 code units, so upper-case names come before
                // lower-case ones, e.g. "Zeta" before "alpha".
                if (items[j].name.compareTo(items[j + 1].name) > 0) {
                    temp = items[j];
                    items[j] = items[j + 1];
                    items[j + 1] = temp;
                }
            }
        }

        //folder > file
        List<FileMessage.FileItem> folderList = new ArrayList<>();
        List<FileMessage.FileItem> fileList = new ArrayList<>();
        // The split keeps the name order within each group, e.g. a (folder), b (file), c (folder)
        // end up as a, c, b.
        for (FileMessage.FileItem item : items) {
            if (item.isFolder) {
                folderList.add(item);
            } else {
                fileList.add(item);
            }
        }
        folderList.addAll(fileList);
        fileList.clear();

        // The merged list has the same size as items, so every slot is rewritten.
        for (int i = 0; i < folderList.size(); i++) {
            items[i] = folderList.get(i);
        }
        folderList.clear();

        return items;
    }

    /**
     * Turns a wildcard pattern into a regular expression. Null, empty or "*" match anything, and
     * each "*" becomes "[\\s\\S]*", so "*.log" becomes "[\s\S]*.log".
     */
    private static String fixRegexString(String fileName) {
        if (TextUtils.isEmpty(fileName) || fileName.equals("*"))
            return "[\\s\\S]*";

        if (fileName.indexOf("*") >= 0) {
            fileName = fileName.replace("*", "[\\s\\S]*");
        }
        return fileName;
    }
}
