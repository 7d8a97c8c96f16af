/*
 * Stand-in for Play Asset Delivery's AssetPackManager. Asset packs come from the Play Store, which
 * these machines lack: here a pack is a folder, holding its assets, in the local folder that the
 * host names with the system property "assetpacks.dir". fetch copies a pack on a worker thread into
 * the app's files (files/assetpacks/<name>/assets) and reports PENDING, DOWNLOADING (after each
 * file) and COMPLETED states with the pack's real sizes to the registered listeners; a request that
 * names a pack that isn't there fails with PACK_UNAVAILABLE. The cellular-data confirmation dialog
 * shows nothing: it is started as an intent (ACTION_CONFIRM_CELLULAR_DATA) and its task completes
 * with the result code that the host sends to the intent's ResultReceiver (EXTRA_RESULT_RECEIVER).
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AssetPackManager {
    public static final String PACKS_DIR_PROPERTY = "assetpacks.dir";
    public static final String ACTION_CONFIRM_CELLULAR_DATA = "com.google.android.play.core.assetpacks.CONFIRM_CELLULAR_DATA";
    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";

    private final Context mContext;
    private final List<AssetPackStateUpdateListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, AssetPackState> mTransfers = new ConcurrentHashMap<>();
    private final Set<String> mCanceled = ConcurrentHashMap.newKeySet();
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AssetPackTransfer");
        thread.setDaemon(true);
        return thread;
    });

    AssetPackManager(Context context) {
        mContext = context;
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        try {
            return Tasks.forResult(statesOf(packNames));
        } catch (AssetPackException e) {
            return Tasks.forException(e);
        }
    }

    public Task<AssetPackStates> fetch(List<String> packNames) {
        AssetPackStates states;
        try {
            states = statesOf(packNames);
        } catch (AssetPackException e) {
            return Tasks.forException(e);
        }
        for (AssetPackState state : states.packStates().values()) {
            if (state.status() == AssetPackStatus.NOT_INSTALLED) {
                String name = state.name();
                // A fetched pack goes straight to PENDING here and never waits for Wi-Fi or for
                // the user's cellular-data confirmation. Play Asset Delivery reports those waits
                // with the WAITING_FOR_WIFI and REQUIRES_USER_CONFIRMATION states.
                mTransfers.put(name, new AssetPackState(name, AssetPackStatus.PENDING, AssetPackErrorCode.NO_ERROR, state.totalBytesToDownload(), 0, 0));
                mWorker.execute(() -> transfer(name));
            }
        }
        return Tasks.forResult(states);
    }

    public AssetPackStates cancel(List<String> packNames) {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String name : packNames) {
            if (mTransfers.containsKey(name)) {
                mCanceled.add(name);
            }
            AssetPackState state = stateOf(name);
            if (state != null) {
                states.put(name, state);
            }
        }
        return new AssetPackStates(states);
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        mListeners.remove(listener);
    }

    public AssetPackLocation getPackLocation(String packName) {
        File assets = new File(installDir(packName), "assets");
        return assets.isDirectory() ? new AssetPackLocation(assets.getAbsolutePath()) : null;
    }

    public Task<Void> removePack(String packName) {
        try {
            deleteTree(installDir(packName));
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        final TaskCompletionSource<Integer> dialogResult = new TaskCompletionSource<>();
        Intent dialog = new Intent(ACTION_CONFIRM_CELLULAR_DATA);
        dialog.putExtra(EXTRA_RESULT_RECEIVER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                dialogResult.setResult(resultCode);
            }
        });
        activity.startActivity(dialog);
        return dialogResult.getTask();
    }

    private AssetPackStates statesOf(List<String> packNames) throws AssetPackException {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String name : packNames) {
            AssetPackState state = stateOf(name);
            if (state == null) {
                throw new AssetPackException(AssetPackErrorCode.PACK_UNAVAILABLE, "asset pack " + name + " is not available");
            }
            states.put(name, state);
        }
        return new AssetPackStates(states);
    }

    /** The pack's state: in transfer, installed, available, or null when no such pack exists. */
    private AssetPackState stateOf(String name) {
        AssetPackState transfer = mTransfers.get(name);
        if (transfer != null) {
            return transfer;
        }
        File installed = new File(installDir(name), "assets");
        if (installed.isDirectory()) {
            long size = sizeOf(installed);
            return new AssetPackState(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, size, size, 100);
        }
        File source = sourceDir(name);
        if (source != null && source.isDirectory()) {
            return new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, AssetPackErrorCode.NO_ERROR, sizeOf(source), 0, 0);
        }
        return null;
    }

    /** Copies the pack into a partial folder, file by file, then moves it into place. */
    private void transfer(String name) {
        File source = sourceDir(name);
        File target = installDir(name);
        File partial = new File(target.getPath() + ".part");
        long total = sizeOf(source);
        long done = 0;
        report(name, AssetPackStatus.PENDING, AssetPackErrorCode.NO_ERROR, total, 0, 0);
        try {
            deleteTree(partial);
            File assets = new File(partial, "assets");
            assets.mkdirs();
            for (File file : filesOf(source)) {
                if (mCanceled.contains(name)) {
                    deleteTree(partial);
                    report(name, AssetPackStatus.CANCELED, AssetPackErrorCode.NO_ERROR, total, done, 0);
                    return;
                }
                File copy = new File(assets, source.toPath().relativize(file.toPath()).toString());
                copy.getParentFile().mkdirs();
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                done += file.length();
                // Progress stays 0 through DOWNLOADING, and the pack then jumps to COMPLETED at
                // 100. Play Asset Delivery reports a TRANSFERRING state with the percentage
                // between them, which this stub never sends.
                report(name, AssetPackStatus.DOWNLOADING, AssetPackErrorCode.NO_ERROR, total, done, 0);
            }
            deleteTree(target);
            if (!partial.renameTo(target)) {
                throw new IOException("can't move " + partial + " to " + target);
            }
            report(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, total, total, 100);
        } catch (IOException e) {
            report(name, AssetPackStatus.FAILED, AssetPackErrorCode.INTERNAL_ERROR, total, done, 0);
        }
    }

    private void report(String name, int status, int errorCode, long total, long downloaded, int progress) {
        AssetPackState state = new AssetPackState(name, status, errorCode, total, downloaded, progress);
        if (status == AssetPackStatus.COMPLETED || status == AssetPackStatus.FAILED || status == AssetPackStatus.CANCELED) {
            mTransfers.remove(name);
            mCanceled.remove(name);
        } else {
            mTransfers.put(name, state);
        }
        for (AssetPackStateUpdateListener listener : mListeners) {
            listener.onStateUpdate(state);
        }
    }

    private File sourceDir(String name) {
        String packs = System.getProperty(PACKS_DIR_PROPERTY);
        return packs == null ? null : new File(packs, name);
    }

    private File installDir(String name) {
        return new File(new File(mContext.getFilesDir(), "assetpacks"), name);
    }

    private static List<File> filesOf(File dir) {
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    files.addAll(filesOf(child));
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    private static long sizeOf(File dir) {
        long size = 0;
        for (File file : filesOf(dir)) {
            size += file.length();
        }
        return size;
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("can't delete " + file);
        }
    }
}
