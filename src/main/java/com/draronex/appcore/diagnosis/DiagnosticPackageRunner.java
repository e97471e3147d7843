package com.draronex.appcore.diagnosis;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.ApplicationContext;
import com.draronex.appcore.datastreamplay.DataStreamExporter;
import com.draronex.appcore.datastreamplay.DataStreamRecorder;
import com.draronex.appcore.diagnosis.DiagnosticMessage.CDSMessage;
import com.draronex.appcore.diagnosis.DiagnosticMessage.EndMessage;
import com.draronex.appcore.diagnosis.DiagnosticMessage.ZooMessage;
import com.draronex.appcore.report.ReportManager;
import com.draronex.appcore.zoo.ZooBaojunOnlineProcessor;
import com.draronex.appcore.zoo.ZooCallServiceByAppProcessor;
import com.draronex.appcore.zoo.ZooCallServiceProcessor;
import com.draronex.appcore.zoo.ZooProcessorBase;
import com.draronex.diagnostic.dpack.PackageCacheFactory;
import com.draronex.diagnostic.fs.DataStreamRecordFileManager;
import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMNotification;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMParameter;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMServiceClient;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;
import com.draronex.diagnostic.fwcom.vci.VCIChannelImpl;
import com.draronex.diagnostic.fwcom.vci.VCIDevice;
import com.draronex.legacycore.SharedMessage;
import com.draronex.legacycore.TtyLegacyVCIChannel;
import com.ralmezo.platform.MyExport;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.PooledByteBufAllocator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a diagnostic package on the diagnostic VM, routes the VM's messages to the processors and
 * the page's answers back to them.
 * <p>
 * VM to app: notification type 0x78 carries a legacy shared message, handed to the processor of
 * its PT type (the zoo processor of its zoo type under PT_ZOO; a type without one is answered
 * "unsupported", key 0); type 0x79 carries a user message for the page; system type 1, code 1 is
 * the package's exit, which ends the diagnosis with an EndMessage (code 14).
 */
public class DiagnosticPackageRunner {

    static final String VIN_SCAN_APP_ID = "LXH_VINSCAN";
    static final String SELF_TEST_APP_ID = "LXH_SELFTEST";
    /** The VCI self-test items: 1 communication, 2 supply voltage, 3 CAN lines, 4 K-line. */
    static final int[] SELF_TEST_ITEMS = {1, 2, 3, 4};

    private static final int MESSAGE_TYPE_SYSTEM = 0x01;
    private static final int SYSTEM_MESSAGE_CODE_EXIT = 0x01;
    private static final int MESSAGE_TYPE_LEGACY_BASE = 0x78;
    private static final int MESSAGE_TYPE_LEGACY_USER = 0x79;
    private static final int KEY_UNSUPPORTED = 0;
    /** How long a VCI connect waits for a VCI to be detected. */
    private static final long VCI_WAIT_MS = 5000;

    /** The zoo header is the zoo type (16 bits, big-endian) at the start of the body. */
    private static final int ZOO_CALL_SERVICE = 1;
    private static final int ZOO_CALL_SERVICE_BY_APP = 2;
    private static final int ZOO_BAOJUN_ONLINE = 3;

    private final Object lock = new Object();
    private final ProcessorContext processorContext = new ProcessorContext(this);
    private final Map<Integer, DiagnosisProcessor> processors = new HashMap<>();
    private final Map<Integer, ZooProcessorBase> zooProcessors = new HashMap<>();
    private final ExecutorService zooExecutors = Executors.newCachedThreadPool();
    private final ReportManager reportManager = new ReportManager();
    private TryoutManager tryoutManager;

    private DAVMServiceClient client;
    private boolean packageRun;
    private DiagnosisProcessor currentProcessor;
    private int currentType = -1;
    private int pendingBacks;
    private VCIChannelImpl selectedChannel;
    private final Object dataStreamLock = new Object();
    private DataStreamRecorder dataStreamRecorder;
    private DataStreamExporter dataStreamExporter;

    private final DAVMServiceClient.INotificationListener notificationListener = new DAVMServiceClient.INotificationListener() {
        @Override
        public void onDAVMNotification(DAVMServiceClient source, DAVMNotification notification) {
            onNotification(source, notification);
        }
    };

    private final ZooProcessorBase.MessageNotifier zooNotifier = new ZooProcessorBase.MessageNotifier() {
        @Override
        public void sendMessageToDAVM(SharedMessage message) {
            synchronized (lock) {
                if (client != null) {
                    reply(message);
                }
            }
        }
    };

    private final ExtraService extraService = new ExtraService() {
        @Override
        public boolean switchVCI(boolean tty) {
            for (VCIChannelImpl channel : availableChannels()) {
                int type = channel.getChannelType();
                if (tty ? type == 1 : (type == 2 || type == 4)) {
                    channel.select();
                    selectedChannel = channel;
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean vciConnect() {
            return ApplicationContext.getApplicationContext().getLegacyVCIDetector().selectChannel(VCI_WAIT_MS) != null;
        }
    };

    public DiagnosticPackageRunner() {
        processors.put(SharedMessage.PT_START, new PtStartProcessor(processorContext, SharedMessage.PT_START));
        processors.put(SharedMessage.PT_MENU, new PtMenuProcessor(processorContext, SharedMessage.PT_MENU));
        processors.put(SharedMessage.PT_MSG, new PtMsgProcessor(processorContext, SharedMessage.PT_MSG));
        processors.put(SharedMessage.PT_FILE, new PtFileProcessor(processorContext, SharedMessage.PT_FILE));
        processors.put(SharedMessage.PT_CTRL, new PtCtrlProcessor(processorContext, SharedMessage.PT_CTRL));
        processors.put(SharedMessage.PT_INFO, new PtInfoProcessor(processorContext, SharedMessage.PT_INFO));
        processors.put(SharedMessage.PT_JSON_UI, new PtJsonUiProcessor(processorContext, SharedMessage.PT_JSON_UI));
        processors.put(SharedMessage.PT_CDS, new PtJsonUiProcessor(processorContext, SharedMessage.PT_CDS));
        zooProcessors.put(ZOO_CALL_SERVICE, new ZooCallServiceProcessor());
        zooProcessors.put(ZOO_CALL_SERVICE_BY_APP, new ZooCallServiceByAppProcessor());
        zooProcessors.put(ZOO_BAOJUN_ONLINE, new ZooBaojunOnlineProcessor());
    }

    public ReportManager getReportManager() {
        return reportManager;
    }

    public synchronized TryoutManager getTryoutManager() {
        if (tryoutManager == null) {
            tryoutManager = new TryoutManager();
        }
        return tryoutManager;
    }

    public void run(String packageId) {
        runPackage(packageId, null, null, 0, null);
    }

    /**
     * Runs the package entering the menu path given by appData (item names); the device type is
     * the run mode.
     */
    public void runEx(String packageId, int deviceType, String[] appData) {
        runPackage(packageId, joinPath(appData), null, deviceType, null);
    }

    /**
     * As runEx, with the menu of the linked package: its install folder is the link folder.
     */
    public void runLinkEx(String packageId, String linkMenuPackageId, int deviceType, String[] appData) {
        DiagnosticPackageInfo linked = findPackage(linkMenuPackageId);
        runPackage(packageId, joinPath(appData), linked == null ? null : linked.getInstallPath(), deviceType, null);
    }

    /**
     * Runs the package straight into the function funcId (a menu path); mode is the run mode and
     * args (the page's arguments) the vehicle information.
     */
    public void runTP(String packageId, String funcId, String mode, String args, String threadId, String[] appData) {
        int runMode = 0;
        try {
            runMode = Integer.parseInt(mode);
        } catch (NumberFormatException e) {
            // not a number: the default run mode
        }
        runPackage(packageId, funcId, null, runMode, args);
    }

    /**
     * Starts the VIN scan on the VM; its begin, end and VIN reach the page as user messages.
     */
    public boolean runVinScan() {
        DiagnosticPackageInfo info = new DiagnosticPackageInfo();
        info.setApplicationId(VIN_SCAN_APP_ID);
        info.setText("VIN scan");
        info.setSelectedCulture(culture());
        return start(info, null, null, 0, null, false);
    }

    /**
     * Starts the VCI self test on the VM (items SELF_TEST_ITEMS); each item's result and the end
     * reach the page as user messages 5 and 6.
     */
    public boolean runSelfTest() {
        DiagnosticPackageInfo info = new DiagnosticPackageInfo();
        info.setApplicationId(SELF_TEST_APP_ID);
        info.setText("Self test");
        info.setSelectedCulture(culture());
        String[] items = new String[SELF_TEST_ITEMS.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(SELF_TEST_ITEMS[i]);
        }
        info.setKeywords(items);
        return start(info, null, null, 0, null, false);
    }

    /** Stops the self test if it is what runs on the VM. */
    public void stopSelfTest() {
        synchronized (lock) {
            DiagnosticPackageInfo info = processorContext.getCurrentPackage();
            if (client != null && info != null && SELF_TEST_APP_ID.equals(info.getApplicationId())) {
                finish(0, true);
            }
        }
    }

    /**
     * Stops what runs on the VM; a diagnosis then ends (EndMessage). False when nothing ran.
     */
    public boolean forceStop() {
        synchronized (lock) {
            if (client == null) {
                return false;
            }
            finish(0, true);
            return true;
        }
    }

    /** Esc to the current page. */
    public void back() {
        userInput(-1, new UserInput(SharedMessage.KEY_ESC, new String[0]));
    }

    /**
     * Goes back count pages: Esc now, and Esc to each of the next count - 1 pages the VM sends
     * (they are not shown).
     */
    public void backEx(int count) {
        if (count <= 0) {
            return;
        }
        synchronized (lock) {
            pendingBacks = count - 1;
        }
        back();
    }

    public void select(int key, int[] params) {
        userInput(-1, new UserInput(key, toStrings(params, params == null ? 0 : params.length)));
    }

    public void selectEx(int processorType, int key, int[] params) {
        userInput(processorType, new UserInput(key, toStrings(params, params == null ? 0 : params.length)));
    }

    public void input(int key, String[] params) {
        userInput(-1, new UserInput(key, params));
    }

    public void inputEx(int processorType, int key, String[] params) {
        userInput(processorType, new UserInput(key, params));
    }

    /** The first selectedCount items are the parameters. */
    public void selectList(int key, int selectedCount, int[] items) {
        userInput(-1, new UserInput(key, toStrings(items, selectedCount)));
    }

    public void selectListEx(int processorType, int key, int selectedCount, int[] items) {
        userInput(processorType, new UserInput(key, toStrings(items, selectedCount)));
    }

    /**
     * Looks up the folder of the current diagnosis and reports it to the page: the VM answers with
     * its menu path as user message 1; with no diagnosis the page gets an empty path.
     */
    public void getDiagnosticPath() {
        synchronized (lock) {
            if (client != null && client.control("GET_DIAGNOSTIC_PATH", "")) {
                return;
            }
        }
        processorContext.postDiagnosticUserMessageToFrontEnd(MESSAGE_TYPE_LEGACY_USER, 1, new byte[0]);
    }

    /**
     * Records the data-stream pages (code 10) the running diagnosis shows into a new file of the
     * data-stream record folder, until stopDataStreamRecord; false when no diagnosis runs.
     */
    public boolean startDataStreamRecord() {
        synchronized (dataStreamLock) {
            if (dataStreamRecorder != null) {
                return true;
            }
            DiagnosticPackageInfo info = processorContext.getCurrentPackage();
            if (!packageRun || info == null) {
                return false;
            }
            String dir = DataStreamRecordFileManager.getExternalStorageDataStreamRecordDir(ContextHolder.getContext());
            DataStreamRecorder recorder = new DataStreamRecorder(dir + File.separator + dataStreamFileName(info) + ".dsr");
            if (!recorder.start()) {
                return false;
            }
            dataStreamRecorder = recorder;
            return true;
        }
    }

    public void stopDataStreamRecord() {
        synchronized (dataStreamLock) {
            if (dataStreamRecorder != null) {
                dataStreamRecorder.stop();
                dataStreamRecorder = null;
            }
        }
    }

    /**
     * Exports data-stream frames to a new CSV file of the export folder: the frames the page gives
     * (a JSON data-stream page or an array of them; may be empty), then the data-stream pages the
     * diagnosis shows until stopDataStreamExport. False when the frames are no such JSON or the
     * file cannot be written.
     */
    public boolean startDataStreamExport(String frames) {
        List<CDSMessage> given;
        try {
            String text = frames == null ? "" : frames.trim();
            given = text.isEmpty() ? new ArrayList<CDSMessage>()
                    : text.startsWith("[") ? JSON.parseArray(text, CDSMessage.class)
                    : Collections.singletonList(JSON.parseObject(text, CDSMessage.class));
        } catch (RuntimeException e) {
            return false;
        }
        synchronized (dataStreamLock) {
            if (dataStreamExporter != null) {
                dataStreamExporter.stop();
            }
            String dir = DataStreamRecordFileManager.getExternalStorageDataStreamExportDir(ContextHolder.getContext());
            DataStreamExporter exporter = new DataStreamExporter(new File(dir, dataStreamFileName(processorContext.getCurrentPackage()) + ".csv"));
            dataStreamExporter = null;
            if (!exporter.start()) {
                return false;
            }
            for (CDSMessage frame : given) {
                exporter.export(frame);
            }
            dataStreamExporter = exporter;
            return true;
        }
    }

    /** Ends the export; the CSV file's path, or "" when none was exporting. */
    public String stopDataStreamExport() {
        synchronized (dataStreamLock) {
            if (dataStreamExporter == null) {
                return "";
            }
            dataStreamExporter.stop();
            String path = dataStreamExporter.getPath();
            dataStreamExporter = null;
            return path;
        }
    }

    /** A data-stream page the diagnosis shows is recorded and exported while those run. */
    void recordDataStream(DiagnosticMessage message) {
        if (message.getCode() != SharedMessage.PT_CDS || TextUtils.isEmpty(message.getBody())) {
            return;
        }
        synchronized (dataStreamLock) {
            if (dataStreamRecorder == null && dataStreamExporter == null) {
                return;
            }
            CDSMessage frame;
            try {
                frame = JSON.parseObject(message.getBody(), CDSMessage.class);
            } catch (RuntimeException e) {
                return;
            }
            if (dataStreamRecorder != null) {
                dataStreamRecorder.record(frame);
            }
            if (dataStreamExporter != null) {
                dataStreamExporter.export(frame);
            }
        }
    }

    private static String dataStreamFileName(DiagnosticPackageInfo info) {
        String name = info == null || TextUtils.isEmpty(info.getApplicationId()) ? "DataStream" : info.getApplicationId();
        return name + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date());
    }

    /** The vehicle voltage the VCI in use measures; 0 when no VCI is open. */
    public float getVoltage() {
        VCIDevice vci = getVci();
        if (vci == null) {
            return 0f;
        }
        ((VCIChannelImpl) vci.getChannel()).select();
        return MyExport.shareGetVoltage();
    }

    /**
     * The VCI in use: the channel the VM switched to, else the first available one; null when no
     * channel is open.
     */
    VCIDevice getVci() {
        List<VCIChannelImpl> channels = availableChannels();
        if (channels.isEmpty()) {
            return null;
        }
        VCIChannelImpl channel = channels.contains(selectedChannel) ? selectedChannel : channels.get(0);
        String serialNo = channel instanceof TtyLegacyVCIChannel ? ((TtyLegacyVCIChannel) channel).getVciSerialNo() : null;
        return new VCIDevice(serialNo, channel);
    }

    ExtraService getExtraService() {
        return extraService;
    }

    void sendToDavm(DAVMParameter parameter) {
        DAVMServiceClient current = client;
        if (current != null && parameter != null) {
            current.sendSharedMessageToDAVM(parameter);
        }
    }

    void controlDavm(String key, String value) {
        DAVMServiceClient current = client;
        if (current != null) {
            current.control(key, value);
        }
    }

    private void runPackage(String packageId, String linkMenu, String motorDir, int runMode, String vehicleInfo) {
        DiagnosticPackageInfo info = findPackage(packageId);
        if (info == null) {
            synchronized (lock) {
                postEnd(packageId, null, -1, "package not installed: " + packageId);
            }
            return;
        }
        start(info, linkMenu, motorDir, runMode, vehicleInfo, true);
    }

    /**
     * Starts the package on the VM (a run still going is stopped first, without an end for the
     * page); a diagnosis that cannot start ends at once.
     */
    private boolean start(DiagnosticPackageInfo info, String linkMenu, String motorDir, int runMode, String vehicleInfo, boolean diagnosis) {
        synchronized (lock) {
            if (client != null) {
                packageRun = false;
                finish(0, true);
            }
            processorContext.reset(info, null, vehicleInfo, linkMenu, motorDir, runMode, 0);
            currentProcessor = null;
            currentType = -1;
            pendingBacks = 0;
            packageRun = diagnosis;
            client = new DAVMServiceClient(notificationListener);
            if (!client.start(ContextHolder.getContext(), info, new String[0])) {
                client = null;
                if (diagnosis) {
                    postEnd(info.getApplicationId(), info.getText(), -1, "the diagnostic VM could not start " + info.getApplicationId());
                }
                packageRun = false;
                return false;
            }
            return true;
        }
    }

    private void onNotification(DAVMServiceClient source, DAVMNotification notification) {
        synchronized (lock) {
            if (source != client) {
                return;
            }
            try {
                byte[] content = TextUtils.isEmpty(notification.getMessageContent())
                        ? new byte[0] : Base64.decode(notification.getMessageContent(), Base64.DEFAULT);
                switch (notification.getMessageType()) {
                    case MESSAGE_TYPE_LEGACY_BASE: {
                        SharedMessage message = SharedMessage.parse(content, 0, content.length);
                        if (message != null) {
                            dispatch(source, message, notification);
                        }
                        break;
                    }
                    case MESSAGE_TYPE_LEGACY_USER:
                        processorContext.postDiagnosticUserMessageToFrontEnd(MESSAGE_TYPE_LEGACY_USER, notification.getMessageCode(), content);
                        break;
                    case MESSAGE_TYPE_SYSTEM:
                        if (notification.getMessageCode() == SYSTEM_MESSAGE_CODE_EXIT) {
                            finish(content.length > 0 ? content[0] : 0, false);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatch(DAVMServiceClient source, SharedMessage message, DAVMNotification notification) {
        int type = message.getHeader().getFixedHeader().getType();
        if (pendingBacks > 0 && type != SharedMessage.PT_START) {
            pendingBacks--;
            answer(message, SharedMessage.KEY_ESC);
            return;
        }
        if (type == SharedMessage.PT_ZOO) {
            dispatchZoo(message);
            return;
        }
        DiagnosisProcessor processor = processors.get(type);
        if (processor == null) {
            answer(message, KEY_UNSUPPORTED);
            return;
        }
        if (processor != currentProcessor) {
            int previousType = currentType;
            if (currentProcessor != null) {
                currentProcessor.onExit(type);
            }
            processor.onEnter(previousType);
            currentProcessor = processor;
            currentType = type;
        }
        processor.onProcess(source, message, notification);
    }

    private void dispatchZoo(SharedMessage message) {
        ByteUtils.Finder finder = new ByteUtils.Finder();
        finder.setSource(message.getBody(), message.getBodyIndex());
        ZooProcessorBase processor = null;
        ZooMessage zooMessage = new ZooMessage();
        try {
            zooMessage.zooType = finder.nextShort();
            processor = zooProcessors.get(zooMessage.zooType);
        } catch (IndexOutOfBoundsException e) {
            // no zoo header
        }
        if (processor == null) {
            answer(message, KEY_UNSUPPORTED);
            return;
        }
        processor.process(processorContext, message, zooMessage, finder, zooNotifier, zooExecutors);
    }

    private void userInput(int processorType, UserInput input) {
        synchronized (lock) {
            if (client == null) {
                return;
            }
            DiagnosisProcessor processor = processorType < 0 ? currentProcessor : processors.get(processorType);
            if (processor != null) {
                processor.onUserInput(input);
            }
        }
    }

    /** Answers the message with the key, its body unchanged. */
    private void answer(SharedMessage message, int key) {
        message.getHeader().getFixedHeader().setSelectedIndex(key);
        reply(message);
    }

    /** Sends the message back through the global buffer, made ready if no start came first. */
    private void reply(SharedMessage message) {
        if (processorContext.getGlobalBuffer() == null) {
            processorContext.setGlobalBuffer(PooledByteBufAllocator.DEFAULT.buffer(4096));
        }
        if (processorContext.getGlobalDavmParameter() == null) {
            DAVMParameter parameter = new DAVMParameter();
            parameter.setAppId(processorContext.getCurrentPackage().getApplicationId());
            parameter.setMessageType(MESSAGE_TYPE_LEGACY_BASE);
            parameter.setMessageCode(10);
            processorContext.setGlobalDavmParameter(parameter);
        }
        message.writeBuffer(processorContext.getGlobalBuffer());
        processorContext.getGlobalDavmParameter().setMessageTime(new Date());
        processorContext.getGlobalDavmParameter().setMessageContent(ByteBufUtil.getBytes(processorContext.getGlobalBuffer()));
        processorContext.postMessageToDAVMAutoReset();
    }

    /**
     * Ends what runs on the VM: the current page is left, the trace stopped, the VM stopped (killed
     * when isKill); a diagnosis tells the page it ended with the exit code.
     */
    private void finish(int exitCode, boolean isKill) {
        DAVMServiceClient current = client;
        if (currentProcessor != null) {
            currentProcessor.onExit(SharedMessage.PT_END);
        }
        currentProcessor = null;
        currentType = -1;
        pendingBacks = 0;
        processorContext.stopLog();
        processorContext.setRuning(false);
        client = null;
        current.stop(isKill);
        processorContext.releaseGlobalBuffer();
        if (packageRun) {
            packageRun = false;
            DiagnosticPackageInfo info = processorContext.getCurrentPackage();
            postEnd(info.getApplicationId(), info.getText(), exitCode, "R.text.DIAGNOSEEND");
        }
    }

    private void postEnd(String packageId, String packageName, int errorCode, String errorText) {
        EndMessage end = new EndMessage();
        end.errorCode = errorCode;
        end.errorText = errorText;
        end.reportId = -1;
        end.data.packageName = packageId;
        end.data.showName = packageName;
        DiagnosticMessage message = processorContext.getGlobalDiagnosticMessage();
        message.setAppId(packageId);
        message.setBody(JSON.toJSONString(end));
        message.setCode(SharedMessage.PT_END);
        processorContext.postDiagnosticMessageToFrontEnd();
    }

    private DiagnosticPackageInfo findPackage(String packageId) {
        if (TextUtils.isEmpty(packageId)) {
            return null;
        }
        String culture = culture();
        return PackageCacheFactory.buildFilePackageCacheEx(culture, ContextHolder.getContext()).filterByCulture(culture, packageId);
    }

    private String culture() {
        return processorContext.getApplicationSettings().getUserProfile().getCulture();
    }

    private List<VCIChannelImpl> availableChannels() {
        return ApplicationContext.getApplicationContext().getLegacyVCIDetector().getAvailableChannels();
    }

    private static String joinPath(String[] items) {
        return items == null || items.length == 0 ? null : TextUtils.join("/", Arrays.asList(items));
    }

    private static String[] toStrings(int[] values, int count) {
        int length = values == null ? 0 : Math.max(0, Math.min(count, values.length));
        String[] strings = new String[length];
        for (int i = 0; i < length; i++) {
            strings[i] = String.valueOf(values[i]);
        }
        return strings;
    }
}
