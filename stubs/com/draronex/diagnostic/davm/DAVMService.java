/*
 * Plain stand-in for the diagnostic VM service process (the vendor's engine that runs vehicle
 * packages natively; what DAVMServiceClient talks to). It hosts one VM at a time: the self test
 * (LXH_SELFTEST) and the VIN scan (LXH_VINSCAN) run in the app's own VMs; any other package runs
 * as a small scripted package that sends the legacy shared messages a vehicle package would:
 *
 *   start -> menu "<title>" [Engine, Input, Select list, Online services, Live data
 *            (, Linked: <dir>)]
 *   Engine          -> menu [Read codes, "", Clear codes] -> each a message box, then back
 *   Input           -> JSON UI input; the answer is shown in a message box
 *   Select list     -> JSON UI list; the chosen items are shown in a message box
 *   Online services -> menu [Call service, Call app service, Online DTC, Online other, Unknown
 *                      zoo]: zoo messages of zoo type 1, 2, 3 (work 3), 3 (work 4) and 9; the
 *                      app's answer is shown in a message box ("Reply <key> status <n>: <text>")
 *   Live data       -> a data-stream page (PT_CDS, a DiagnosticMessage.CDSMessage JSON) of the
 *                      idling engine every LIVE_DATA_FRAME_MS: engine speed, the battery voltage
 *                      the VCI measures, run time; each frame is answered at once (flag 1),
 *                      Esc leaves the page
 *   Esc on the top menu ends the package (system exit message, code 0).
 *
 * A link menu in the start parameters ("a/b") enters those items without showing the menus. The
 * control key GET_DIAGNOSTIC_PATH answers with the menu path as user message 1, and
 * UNLOCK_WITH_SELECTED_KEY answers the message waiting. It stops when told.
 */
package com.draronex.diagnostic.davm;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.draronex.appcore.diagnosis.DiagnosticMessage.CDSMessage;
import com.draronex.diagnostic.davm.handle.RemoteNotifyHandler;
import com.draronex.diagnostic.davm.v1.VMSelfTest;
import com.draronex.diagnostic.davm.v1.VMVinScaner;
import com.draronex.diagnostic.fwcom.ByteUtils;
import com.draronex.diagnostic.fwcom.ClientResourceQueue;
import com.draronex.diagnostic.fwcom.servicedriver.davm.DAVMParameter;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;
import com.draronex.legacycore.SharedMessage;
import com.ralmezo.platform.MyExport;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public final class DAVMService {

    private static final DAVMService INSTANCE = new DAVMService();

    private final EventExecutorGroup executors = new DefaultEventExecutorGroup(4);
    private final AtomicLong nextClientId = new AtomicLong(1);
    private VM<?> vm;

    public static DAVMService getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the package for the client; a VM still running is killed first.
     */
    public synchronized boolean start(Context context, DiagnosticPackageInfo packageInfo, String[] arguments, VM.IServiceNotifier client) {
        stop(true);
        long id = nextClientId.getAndIncrement();
        String appId = packageInfo.getApplicationId();
        VM<?> next = null;
        try {
            if ("LXH_SELFTEST".equals(appId)) {
                next = new VMSelfTest(context, id, packageInfo, executors, arguments);
            } else if ("LXH_VINSCAN".equals(appId)) {
                next = new VMVinScaner(context, id, packageInfo, executors, arguments);
            } else {
                next = new PackageVM(context, id, packageInfo, executors, arguments);
            }
            next.start(client);
        } catch (Exception e) {
            e.printStackTrace();
            if (next != null) {
                next.stop(true);
            }
            return false;
        }
        vm = next;
        return true;
    }

    /**
     * A shared message from the app to the running package.
     */
    public synchronized boolean post(DAVMParameter parameter) {
        if (!(vm instanceof PackageVM) || !vm.isRunning()) {
            return false;
        }
        return ((PackageVM) vm).onPost(parameter.getMessageContent());
    }

    public synchronized boolean control(String key, String value) {
        return vm != null && vm.isRunning() && vm.control(key, value);
    }

    public synchronized boolean stop(boolean isKill) {
        if (vm == null) {
            return false;
        }
        boolean wasRunning = vm.isRunning();
        vm.stop(isKill);
        vm = null;
        return wasRunning;
    }

    /** The scripted package. */
    private static final class PackageVM extends VM<NativeMessage> {
        private static final int KEY_ESC = SharedMessage.KEY_ESC;
        private static final long LIVE_DATA_FRAME_MS = 200;

        private final ClientResourceQueue<NativeMessage> toApp;
        private final BlockingQueue<SharedMessage> replies = new LinkedBlockingQueue<>();
        private final Deque<String> path = new ArrayDeque<>();
        private final Deque<String> link = new ArrayDeque<>();
        private volatile SharedMessage waiting;
        private String linkedName;
        private Thread script;

        PackageVM(Context context, long id, DiagnosticPackageInfo packageInfo, EventExecutorGroup executors, String[] arguments) {
            super(context, packageInfo, executors, arguments);
            setClientId(id);
            toApp = new ClientResourceQueue<>(id);
            setReader(toApp.getReader());
        }

        @Override
        protected void onStart() throws Exception {
            super.onStart();
            script = new Thread(new Runnable() {
                @Override
                public void run() {
                    runScript();
                }
            }, "davm-package-" + getPackageInfo().getApplicationId());
            script.start();
        }

        @Override
        public void buildPipeline(MessageHandlerPipeline<NativeMessage> pipeline) {
            pipeline.addHandler(new RemoteNotifyHandler());
        }

        @Override
        protected void stopDiagnosticApplication(boolean isKill) {
            if (script != null) {
                script.interrupt();
            }
        }

        @Override
        public boolean control(String key, String value) {
            if ("UNLOCK_WITH_SELECTED_KEY".equals(key)) {
                SharedMessage message = waiting;
                if (message == null) {
                    return false;
                }
                message.getHeader().getFixedHeader().setSelectedIndex(Integer.parseInt(value));
                message.setBody(null);
                replies.offer(message);
                return true;
            }
            if ("GET_DIAGNOSTIC_PATH".equals(key)) {
                StringBuilder text = new StringBuilder();
                for (String name : path) {
                    text.append(text.length() == 0 ? "" : "/").append(name);
                }
                enqueue(NativeMessage.MESSAGE_TYPE_LEGACY_USER, NativeMessage.LEGACY_MESSAGE_CODE_USER_DIAGNOSTIC_PATH,
                        text.toString().getBytes(StandardCharsets.UTF_8));
                return true;
            }
            return super.control(key, value);
        }

        boolean onPost(byte[] content) {
            if (content == null) {
                return false;
            }
            SharedMessage reply = SharedMessage.parse(content, 0, content.length);
            return reply != null && replies.offer(reply);
        }

        private void runScript() {
            try {
                SharedMessage start = ask(message(SharedMessage.PT_START, getPackageInfo().getText(), 0, 0, null));
                readStartParameter(start);
                path.add(getPackageInfo().getText());
                topMenu();
                enqueue(NativeMessage.MESSAGE_TYPE_SYSTEM, NativeMessage.SYSTEM_MESSAGE_CODE_EXIT, new byte[]{0});
            } catch (InterruptedException e) {
                // stopped
            }
        }

        /** The start body: C strings displayDir, diagnosisDir, culture, title, serialNo ... linkMenu, linkDir. */
        private void readStartParameter(SharedMessage start) {
            ByteUtils.Finder finder = new ByteUtils.Finder();
            finder.setSource(start.getBody(), start.getBodyIndex());
            String[] strings = new String[10];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = finder.nextCString();
            }
            String linkMenu = strings[8];
            String linkDir = strings[9];
            if (!linkMenu.isEmpty()) {
                link.addAll(Arrays.asList(linkMenu.split("/")));
            }
            if (!linkDir.isEmpty()) {
                linkedName = new File(linkDir).getName();
            }
        }

        private void topMenu() throws InterruptedException {
            List<String> items = new ArrayList<>(Arrays.asList("Engine", "Input", "Select list", "Online services", "Live data"));
            if (linkedName != null) {
                items.add("Linked: " + linkedName);
            }
            while (true) {
                int selected = menu(getPackageInfo().getText(), items.toArray(new String[0]));
                if (selected == KEY_ESC) {
                    return;
                }
                path.add(selected < items.size() ? items.get(selected) : "?");
                switch (selected) {
                    case 0:
                        engineMenu();
                        break;
                    case 1:
                        input();
                        break;
                    case 2:
                        selectList();
                        break;
                    case 3:
                        onlineMenu();
                        break;
                    case 4:
                        liveData();
                        break;
                    default:
                        messageBox("Linked", "Linked package " + linkedName);
                        break;
                }
                path.removeLast();
            }
        }

        private void engineMenu() throws InterruptedException {
            String[] items = {"Read codes", "", "Clear codes"}; // the empty item is not shown
            while (true) {
                int selected = menu("Engine", items);
                if (selected == KEY_ESC) {
                    return;
                }
                path.add(items[selected]);
                messageBox(items[selected], selected == 0 ? "P0100 Mass air flow circuit" : "Codes cleared");
                path.removeLast();
            }
        }

        private void input() throws InterruptedException {
            SharedMessage reply = ask(message(SharedMessage.PT_JSON_UI, "Input", 0, 0,
                    cString("{\"type\":\"input\",\"title\":\"Input\",\"items\":[\"VIN\"]}")));
            if (reply.getHeader().getFixedHeader().getSelectedIndex() != KEY_ESC) {
                messageBox("Input", "Input " + reply.getHeader().getFixedHeader().getSelectedIndex() + ": " + cStrings(reply));
            }
        }

        private void selectList() throws InterruptedException {
            SharedMessage reply = ask(message(SharedMessage.PT_JSON_UI, "Select list", 0, 0,
                    cString("{\"type\":\"selectList\",\"title\":\"Select list\",\"items\":[\"ABS\",\"SRS\",\"TCM\"]}")));
            if (reply.getHeader().getFixedHeader().getSelectedIndex() != KEY_ESC) {
                messageBox("Select list", "Selected " + reply.getHeader().getFixedHeader().getSelectedIndex() + ": " + cStrings(reply));
            }
        }

        private void onlineMenu() throws InterruptedException {
            String[] items = {"Call service", "Call app service", "Online DTC", "Online other", "Unknown zoo"};
            int[] zooTypes = {1, 2, 3, 3, 9};
            while (true) {
                int selected = menu("Online services", items);
                if (selected == KEY_ESC) {
                    return;
                }
                ByteBuf body = Unpooled.buffer();
                body.writeShort(zooTypes[selected]);
                if (zooTypes[selected] == 3) {
                    body.writeShort(selected == 2 ? 3 : 4);
                    body.writeBytes(cString("DEMO"));
                    body.writeInt(0x7E8);
                    body.writeInt(0x0100);
                    body.writeBytes(cString("en"));
                } else {
                    body.writeBytes(cString(selected == 0 ? "DemoService" : "TDS810DService"));
                    body.writeBytes(cString(selected == 0 ? "Echo" : "GetCert"));
                    body.writeBytes(cString("hello"));
                    body.writeBytes(cString("text/plain"));
                }
                SharedMessage reply = ask(message(SharedMessage.PT_ZOO, items[selected], 0, 0, ByteBufUtil.getBytes(body)));
                String text = "";
                if (zooTypes[selected] != 9 && reply.getBody() != null && reply.getBody().length > reply.getBodyIndex()) {
                    ByteUtils.Finder finder = new ByteUtils.Finder();
                    finder.setSource(reply.getBody(), reply.getBodyIndex());
                    text = " status " + finder.nextShort() + ": " + finder.nextCString();
                }
                messageBox(items[selected], "Reply " + reply.getHeader().getFixedHeader().getSelectedIndex() + text);
            }
        }

        /** Shows a live-data frame, answered at once, every LIVE_DATA_FRAME_MS until Esc. */
        private void liveData() throws InterruptedException {
            long begin = System.currentTimeMillis();
            while (ask(message(SharedMessage.PT_CDS, "Live data", 0, 1, cString(liveDataFrame(System.currentTimeMillis() - begin))))
                    .getHeader().getFixedHeader().getSelectedIndex() != KEY_ESC) {
                Thread.sleep(LIVE_DATA_FRAME_MS);
            }
        }

        /** The idling engine ms after the page opened: its speed swings around 800 rpm. */
        private static String liveDataFrame(long ms) {
            CDSMessage frame = new CDSMessage();
            frame.title = "Live data";
            frame.items = new CDSMessage.CDSItem[]{
                    item("1", "Engine speed", String.valueOf(800 + Math.round(40 * Math.sin(ms / 700.0))), "rpm"),
                    item("2", "Battery voltage", String.format(Locale.ENGLISH, "%.1f", MyExport.shareGetVoltage()), "V"),
                    item("3", "Run time", String.format(Locale.ENGLISH, "%.1f", ms / 1000.0), "s")};
            return JSON.toJSONString(frame);
        }

        private static CDSMessage.CDSItem item(String id, String name, String value, String unit) {
            CDSMessage.CDSItem item = new CDSMessage.CDSItem();
            item.id = id;
            item.name = name;
            item.value = value;
            item.unit = unit;
            return item;
        }

        /** Shows a menu and returns the selected index (KEY_ESC for back); a link enters its item. */
        private int menu(String title, String[] items) throws InterruptedException {
            if (!link.isEmpty()) {
                int index = Arrays.asList(items).indexOf(link.poll());
                if (index >= 0) {
                    return index;
                }
                link.clear();
            }
            ByteBuf body = Unpooled.buffer();
            for (String item : items) {
                body.writeBytes(cString(item));
            }
            SharedMessage reply = ask(message(SharedMessage.PT_MENU, title, items.length, 0, ByteBufUtil.getBytes(body)));
            int selected = reply.getHeader().getFixedHeader().getSelectedIndex();
            return selected < items.length ? selected : KEY_ESC;
        }

        /** An OK/Cancel message box, answered by an unlock with any key. */
        private int messageBox(String title, String text) throws InterruptedException {
            SharedMessage reply = ask(message(SharedMessage.PT_MSG, title, 0, SharedMessage.MB_OKCANCEL, cString(text)));
            return reply.getHeader().getFixedHeader().getSelectedIndex();
        }

        /** Sends the message and waits for the app's answer (a reply or an unlock). */
        private SharedMessage ask(SharedMessage message) throws InterruptedException {
            replies.clear();
            waiting = message;
            ByteBuf buf = Unpooled.buffer();
            message.writeBuffer(buf);
            enqueue(NativeMessage.MESSAGE_TYPE_LEGACY_BASE, NativeMessage.LEGACY_MESSAGE_CODE_DEFAULT, ByteBufUtil.getBytes(buf));
            SharedMessage reply = replies.take();
            waiting = null;
            return reply;
        }

        private void enqueue(byte type, byte code, byte[] body) {
            NativeMessage message = NativeMessage.newInstance();
            message.setType(type);
            message.setCode(code);
            message.setBody(body);
            message.setSize((short) body.length);
            toApp.enqueue(message);
        }

        private static SharedMessage message(int type, String title, int itemCount, int flag, byte[] body) {
            SharedMessage.Header fixed = new SharedMessage.Header();
            fixed.setType(type);
            fixed.setItemCount(itemCount);
            fixed.setFlag(flag);
            SharedMessage.MessageHeader header = new SharedMessage.MessageHeader();
            header.setFixedHeader(fixed);
            header.setTitle(title);
            header.setInfo("");
            SharedMessage message = new SharedMessage();
            message.setHeader(header);
            message.setBody(body);
            return message;
        }

        private static byte[] cString(String text) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            return Arrays.copyOf(bytes, bytes.length + 1);
        }

        /** The C strings of a reply's body, joined by commas. */
        private static String cStrings(SharedMessage reply) {
            byte[] body = reply.getBody();
            if (body == null || body.length <= reply.getBodyIndex()) {
                return "";
            }
            String text = new String(body, reply.getBodyIndex(), body.length - reply.getBodyIndex(), StandardCharsets.UTF_8);
            return String.join(",", text.split("\0"));
        }
    }
}
