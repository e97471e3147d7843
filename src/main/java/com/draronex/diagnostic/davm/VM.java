package com.draronex.diagnostic.davm;

import android.content.Context;
import android.os.RemoteException;

import com.draronex.diagnostic.fwcom.AdvanceQueueReader;
import com.draronex.diagnostic.fwcom.servicedriver.dpack.DiagnosticPackageInfo;

import io.netty.util.concurrent.EventExecutorGroup;

/**
 * Host of one diagnostic application (a package run): reads its messages, passes them through the
 * handler pipeline and notifies the remote client; started and stopped by the VM service.
 */
public abstract class VM<MessageType extends IMessage> {

    /**
     * The remote end a VM notifies.
     */
    public interface RemoteClient {
        IServiceNotifier getClient();
    }

    public interface IServiceNotifier {
        void serviceNotify(String json) throws RemoteException;
    }

    private final DiagnosticPackageInfo packageInfo;
    private final EventExecutorGroup eventExecutors;
    private long clientId;
    private AdvanceQueueReader<MessageType> reader;
    private final MessageHandlerPipeline<MessageType> pipeline = new MessageHandlerPipeline<>();
    private volatile RemoteClient remoteClient;
    private volatile boolean running;

    public VM(Context context, DiagnosticPackageInfo packageInfo, EventExecutorGroup eventExecutors, String[] arguments) {
        this.packageInfo = packageInfo;
        this.eventExecutors = eventExecutors;
    }

    public DiagnosticPackageInfo getPackageInfo() {
        return packageInfo;
    }

    protected void setClientId(long clientId) {
        this.clientId = clientId;
    }

    protected void setReader(AdvanceQueueReader<MessageType> reader) {
        this.reader = reader;
    }

    /**
     * Called by the VM service: binds the client the VM notifies and starts the application.
     */
    public void start(final IServiceNotifier client) throws Exception {
        remoteClient = new RemoteClient() {
            @Override
            public IServiceNotifier getClient() {
                return client;
            }
        };
        onStart();
    }

    /**
     * Called by the VM service: stops the application (killed when isKill) and its read loop.
     */
    public void stop(boolean isKill) {
        if (!running) {
            return;
        }
        stopDiagnosticApplication(isKill);
        running = false;
    }

    public RemoteClient getRemoteClient() {
        return remoteClient;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * A control request from the client; the base VM knows no keys and answers false.
     */
    public boolean control(String key, String value) {
        return false;
    }

    /**
     * Builds the pipeline and starts the read loop: while running, each message read is passed
     * through the pipeline and then recycled.
     */
    protected void onStart() throws Exception {
        buildPipeline(pipeline);
        running = true;
        Runnable readLoop = new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        MessageType message = reader.read(1);
                        if (message != null) {
                            pipeline.fireMessageRead(VM.this, message);
                            message.recycle();
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        if (eventExecutors != null) {
            eventExecutors.execute(readLoop);
        } else {
            new Thread(readLoop, "davm-vm-" + clientId).start();
        }
    }

    protected abstract void stopDiagnosticApplication(boolean isKill);

    public abstract void buildPipeline(MessageHandlerPipeline<MessageType> pipeline);
}
