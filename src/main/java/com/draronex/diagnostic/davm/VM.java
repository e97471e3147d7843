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

    private final Context context;
    private final DiagnosticPackageInfo packageInfo;
    private final EventExecutorGroup eventExecutors;
    private final String[] arguments;
    private long clientId;
    private AdvanceQueueReader<MessageType> reader;

    public VM(Context context, DiagnosticPackageInfo packageInfo, EventExecutorGroup eventExecutors, String[] arguments) {
        this.context = context;
        this.packageInfo = packageInfo;
        this.eventExecutors = eventExecutors;
        this.arguments = arguments;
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

    public RemoteClient getRemoteClient() {
        throw new UnsupportedOperationException();
    }

    public boolean isRunning() {
        throw new UnsupportedOperationException();
    }

    public boolean control(String key, String value) {
        throw new UnsupportedOperationException();
    }

    protected void onStart() throws Exception {
        throw new UnsupportedOperationException();
    }

    protected abstract void stopDiagnosticApplication(boolean isKill);

    public abstract void buildPipeline(MessageHandlerPipeline<MessageType> pipeline);
}
