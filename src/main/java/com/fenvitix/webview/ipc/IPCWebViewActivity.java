package com.fenvitix.webview.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.fenvitix.common.WebViewKeepAliveService;
import com.fenvitix.webview.WebViewAIDL;
import com.fenvitix.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The web view screen in a process of its own (manifest android:process). It binds the app
 * process's WebViewKeepAliveService and, through its binder, writes its log lines (lines logged
 * before the binder connects are written once it does) and reads the SDK's settings. Each page
 * message goes back to the app process through WebViewIPCActivity.
 */
public class IPCWebViewActivity extends WebViewActivity implements WebViewLogger, WebViewConfig {
    /** The levels WebViewAIDLBinder.writeLog takes. */
    private static final int DEBUG = 1;
    private static final int INFO = 2;
    private static final int WARN = 3;
    private static final int ERROR = 4;

    private final List<Pair<Integer, String>> mPendingLogs = new ArrayList<>();
    private WebViewAIDL mService;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (mPendingLogs) {
                mService = WebViewAIDL.Stub.asInterface(binder);
                if (mService != null) {
                    for (Pair<Integer, String> line : mPendingLogs) {
                        writeLog(line.first, line.second);
                    }
                    mPendingLogs.clear();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mPendingLogs) {
                mService = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        bindService(new Intent(this, WebViewKeepAliveService.class), mConnection, Context.BIND_AUTO_CREATE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
    }

    @Override
    protected WebViewConfig webViewConfig() {
        return this;
    }

    @Override
    protected WebViewLogger getLogger() {
        return this;
    }

    @Override
    protected void sendMessageToObserver(int what, String parasJsonMsg, String url, String extraJson) {
        getLogger().i("what=" + what + ", parasJsonMsg=" + parasJsonMsg + ", url=" + url + ", extraJson=" + extraJson);
        Intent intent = new Intent(this, WebViewIPCActivity.class);
        intent.putExtra("ipc_webview_msg_type", what);
        intent.putExtra("ipc_webview_msg", parasJsonMsg);
        intent.putExtra("jsUrl", url);
        intent.putExtra(KEY_EXTRA_JSON, extraJson);
        startActivity(intent);
    }

    /** A missing key, or no binder yet, yields an empty string. */
    @Override
    public String getConfig(String key) {
        WebViewAIDL service = mService;
        try {
            return service == null ? "" : service.getConfig(key);
        } catch (RemoteException e) {
            return "";
        }
    }

    @Override
    public void d(String log) {
        log(DEBUG, log);
    }

    @Override
    public void i(String log) {
        log(INFO, log);
    }

    @Override
    public void w(String log) {
        log(WARN, log);
    }

    @Override
    public void e(String err) {
        log(ERROR, err);
    }

    private void log(int level, String message) {
        synchronized (mPendingLogs) {
            if (mService == null) {
                mPendingLogs.add(new Pair<>(level, message));
            } else {
                writeLog(level, message);
            }
        }
    }

    /** A line the app process can't take is dropped: there is no other log here. */
    private void writeLog(int level, String message) {
        try {
            mService.writeLog(level, message);
        } catch (RemoteException ignored) {
        }
    }
}
