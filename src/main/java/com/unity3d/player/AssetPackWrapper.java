/*
 * Wraps the Play asset pack manager in one shared instance behind interface d, turning its
 * asynchronous tasks and state updates into calls on the Unity-side callback interfaces. Each
 * listener records the Looper of the thread that made the request and posts its results there
 * through a Handler, so requests must come from a thread with a Looper. A download request first
 * queries each pack's state. Packs still needing data are fetched under one shared state listener,
 * which is unregistered once every fetched pack reaches a final state. pendingPacks and
 * activeListener are guarded by locking instance, so getInstance2 must have created it first.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackException;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AssetPackWrapper implements d
{
    private static final class CellularConfirmListener
        implements OnSuccessListener
    {

        /**
         * Carries the dialog outcome to the requesting thread, where run hands it to the callback.
         */
        private static final class ConfirmResultRunnable
            implements Runnable
        {

            private IAssetPackManagerMobileDataConfirmationCallback callback;
            private boolean confirmed;

            public final void run()
            {
                callback.onMobileDataConfirmationResult(confirmed);
            }

            ConfirmResultRunnable(IAssetPackManagerMobileDataConfirmationCallback callback, boolean flag)
            {
                this.callback = callback;
                confirmed = flag;
            }
        }


        // A dialog result of -1 means the user accepted downloading over mobile data.
        private void notifyConfirmation(Integer result)
        {
            // Without a callback the result is dropped. Otherwise RESULT_OK becomes true and any
            // other value becomes false, delivered on the looper captured at construction.
            if(callback == null)
                return;
            (new Handler(looper)).post(new ConfirmResultRunnable(callback, result.intValue() == Activity.RESULT_OK));
        }

        /**
         * Only success is observed, so if the dialog task fails the callback is never called.
         */
        public final void onSuccess(Object result)
        {
            notifyConfirmation((Integer)result);
        }

        private IAssetPackManagerMobileDataConfirmationCallback callback;
        private Looper looper;

        public CellularConfirmListener(IAssetPackManagerMobileDataConfirmationCallback confirmationCallback)
        {
            callback = confirmationCallback;
            // Captures the looper of the thread that called a(Activity, callback).
            looper = Looper.myLooper();
        }
    }

    /**
     * While registered, receives every asset pack state update from the manager and passes each
     * one to all of its callbacks, whichever pack changed and whichever callback asked. It is a
     * non-static inner class because it unregisters itself through the enclosing wrapper.
     */
    private final class DownloadStateListener
        implements AssetPackStateUpdateListener
    {

        private static final class StatusUpdateRunnable
            implements Runnable
        {

            public final void run()
            {
                // callbacks is a snapshot taken when the update arrived, so callbacks added later
                // do not receive it.
                for(Object callback : callbacks)
                    ((IAssetPackManagerDownloadStatusCallback)callback).onStatusUpdate(packName, status, totalBytes, bytesDownloaded, transferProgress, errorCode);
            }

            private Set callbacks;
            private String packName;
            private int status;
            private long totalBytes;
            private long bytesDownloaded;
            private int transferProgress;
            private int errorCode;

            StatusUpdateRunnable(Set callbackSet, String name, int packStatus, long total, long downloaded,  int progress, int error)
            {
                callbacks = callbackSet;
                packName = name;
                status = packStatus;
                totalBytes = total;
                bytesDownloaded = downloaded;
                transferProgress = progress;
                errorCode = error;
            }
        }


        /**
         * Shallow copy: the set is new, but the callback objects are shared.
         */
        private static Set copyOf(HashSet hashset)
        {
            return (Set)hashset.clone();
        }

        /**
         * Runs under this listener's lock, so the callback set cannot change while it is copied.
         */
        private synchronized void onPackStateChanged(AssetPackState assetpackstate)
        {
            // Completed, failed or unknown packs are no longer pending; drop the shared listener once none are left.
            if(assetpackstate.status() == AssetPackStatus.COMPLETED || assetpackstate.status() == AssetPackStatus.FAILED || assetpackstate.status() == AssetPackStatus.UNKNOWN)
                synchronized(instance)
                {
                    pendingPacks.remove(assetpackstate.name());
                    // With packs A and B pending, A completing leaves {B}. Once B fails too, the
                    // set is empty, the listener is unregistered and activeListener is cleared, so
                    // the next startDownload registers a fresh one.
                    if(pendingPacks.isEmpty())
                    {
                        AssetPackWrapper.this.a(activeListener);
                        activeListener = null;
                    }
                }
            // The final-state bookkeeping above still runs even when no callback is registered.
            if(callbacks.size() == 0)
                return;
            Handler handler = new Handler(looper);
            // The set is copied before posting because addCallback may change it before the
            // runnable runs on the other thread.
            Runnable runnable = new StatusUpdateRunnable(copyOf(callbacks), assetpackstate.name(), assetpackstate.status(), assetpackstate.totalBytesToDownload(), assetpackstate.bytesDownloaded(), assetpackstate.transferProgressPercentage(), assetpackstate.errorCode());
            handler.post(runnable);
        }

        public synchronized void addCallback(IAssetPackManagerDownloadStatusCallback callback)
        {
            // An added callback then receives updates for every pack this listener sees, including
            // packs fetched for other callers.
            callbacks.add(callback);
        }

        public void onStateUpdate(Object state)
        {
            onPackStateChanged((AssetPackState)state);
        }

        private HashSet callbacks;
        private Looper looper;


        /**
         * Used by the public a(callback) registration, so results go to the calling thread's
         * looper.
         */
        public DownloadStateListener(IAssetPackManagerDownloadStatusCallback callback)
        {
            this(callback, Looper.myLooper());
        }

        /**
         * startDownload passes the looper captured by DownloadCompleteListener, so updates reach
         * the thread that asked for the download.
         */
        public DownloadStateListener(IAssetPackManagerDownloadStatusCallback callback, Looper looper)
        {
            callbacks = new HashSet();
            callbacks.add(callback);
            this.looper = looper;
        }
    }

    /**
     * Handles the one-pack state query made by a(String[], callback) and decides whether that pack
     * must be fetched or can be reported at once.
     */
    private static final class DownloadCompleteListener
        implements OnCompleteListener
    {

        /**
         * Builds one synthetic update for this listener's callback only, with progress 0.
         * Downloaded bytes equal the total only for COMPLETED: a completed 5,000,000-byte pack
         * reports 5,000,000 of 5,000,000, and any other status reports 0.
         */
        private void notifyStatus(String name, int status, int errorCode, long totalBytes)
        {
            long bytesDownloaded;
            if(status == AssetPackStatus.COMPLETED)
                bytesDownloaded = totalBytes;
            else
                bytesDownloaded = 0L;
            DownloadStateListener.StatusUpdateRunnable statusupdaterunnable = new DownloadStateListener.StatusUpdateRunnable(Collections.singleton(callback), name, status, totalBytes, bytesDownloaded, 0, errorCode);
            Handler handler = new Handler(looper);
            handler.post(statusupdaterunnable);
        }

        public final void onComplete(Task task)
        {
            AssetPackStates assetpackstates;
            try
            {
                assetpackstates = (AssetPackStates)task.getResult();
            }
            catch(RuntimeExecutionException runtimeexecutionexception)
            {
                // A failed query returns no states, so the stored packName is reported with
                // UNKNOWN status, zero bytes and the error code found in the cause chain.
                notifyStatus(packName, AssetPackStatus.UNKNOWN, getErrorCode(runtimeexecutionexception), 0L);
                return;
            }
            Map map = assetpackstates.packStates();
            // An empty result produces no callback at all for this pack.
            if(map.size() == 0)
                return;
            for(AssetPackState assetpackstate : (Collection<AssetPackState>)map.values())
            {
                // A pack that is still in progress without error gets fetched and tracked.
                if(assetpackstate.errorCode() == AssetPackErrorCode.NO_ERROR && assetpackstate.status() != AssetPackStatus.COMPLETED && assetpackstate.status() != AssetPackStatus.FAILED && assetpackstate.status() != AssetPackStatus.UNKNOWN)
                {
                    // Any status other than the three final ones, including a pack not yet
                    // installed, starts a fetch. That pack's later progress then comes from the
                    // shared DownloadStateListener instead of this listener.
                    instance.startDownload(assetpackstate.name(), callback, looper);
                    continue;
                }
                // The total bytes of the whole result stand for this pack's size, because the
                // query covered only one pack.
                notifyStatus(assetpackstate.name(), assetpackstate.status(), assetpackstate.errorCode(), assetpackstates.totalBytes());
            }
        }

        private IAssetPackManagerDownloadStatusCallback callback;
        private Looper looper;
        private String packName;

        public DownloadCompleteListener(IAssetPackManagerDownloadStatusCallback downloadCallback, String packName)
        {
            callback = downloadCallback;
            looper = Looper.myLooper();
            this.packName = packName;
        }
    }

    /**
     * Turns the result of a multi-pack state query into parallel arrays for a single
     * IAssetPackManagerStatusQueryCallback call.
     */
    private static final class StatusQueryListener
        implements OnCompleteListener
    {

        private static final class StatusQueryResultRunnable
            implements Runnable
        {

            public final void run()
            {
                callback.onStatusResult(totalBytes, packNames, statuses, errorCodes);
            }

            private IAssetPackManagerStatusQueryCallback callback;
            private long totalBytes;
            private String[] packNames;
            private int[] statuses;
            private int[] errorCodes;

            StatusQueryResultRunnable(IAssetPackManagerStatusQueryCallback queryCallback, long total, String[] names, int[] packStatuses, int[] packErrorCodes)
            {
                callback = queryCallback;
                totalBytes = total;
                packNames = names;
                statuses = packStatuses;
                errorCodes = packErrorCodes;
            }
        }


        public final void onComplete(Task task)
        {
            // Without a callback there is nothing to report, so the task result is not read.
            if(callback == null)
                return;
            AssetPackStates assetpackstates;
            try
            {
                assetpackstates = (AssetPackStates)task.getResult();
            }
            catch(RuntimeExecutionException runtimeexecutionexception)
            {
                String message = runtimeexecutionexception.getMessage();
                String[] requestedNames = packNames;
                int count = requestedNames.length;
                int index = 0;
                // Report only the pack named in the error message, if any.
                while(index < count) 
                {
                    String requestedName = requestedNames[index];
                    // Substring match: the first requested name found anywhere in the message is
                    // reported alone. For example, a request for ["base", "extra"] whose error
                    // text mentions only "extra" yields names ["extra"], statuses [0] from the
                    // fresh array, and that error code.
                    if(message.contains(requestedName))
                    {
                        StatusQueryResultRunnable statusqueryresultrunnable = new StatusQueryResultRunnable(callback, 0L, new String[] {
                            requestedName
                        }, new int[1], (new int[] {
                            getErrorCode(runtimeexecutionexception)
                        }));
                        Handler handler = new Handler(looper);
                        handler.post(statusqueryresultrunnable);
                        return;
                    }
                    index++;
                }
                String[] allNames = packNames;
                int[] failedStatuses = new int[allNames.length];
                int[] failedErrorCodes = new int[allNames.length];
                int k = 0;
                // No name matched, so every requested pack is reported UNKNOWN with the same error
                // code and a total of zero.
                while(k < packNames.length) 
                {
                    failedStatuses[k] = AssetPackStatus.UNKNOWN;
                    failedErrorCodes[k] = getErrorCode(runtimeexecutionexception);
                    k++;
                }
                StatusQueryResultRunnable statusqueryresultrunnable = new StatusQueryResultRunnable(callback, 0L, packNames, failedStatuses, failedErrorCodes);
                Handler handler = new Handler(looper);
                handler.post(statusqueryresultrunnable);
                return;
            }
            long totalBytes = assetpackstates.totalBytes();
            Map map = assetpackstates.packStates();
            // The three arrays share one index per pack and are filled in the map's iteration
            // order, so entry j of each array describes the same pack.
            String[] names = new String[map.size()];
            int[] statuses = new int[map.size()];
            int[] errorCodes = new int[map.size()];
            int j = 0;
            for(AssetPackState assetpackstate : (Collection<AssetPackState>)map.values())
            {
                names[j] = assetpackstate.name();
                statuses[j] = assetpackstate.status();
                errorCodes[j] = assetpackstate.errorCode();
                j++;
            }

            StatusQueryResultRunnable statusqueryresultrunnable = new StatusQueryResultRunnable(callback, totalBytes, names, statuses, errorCodes);
            Handler handler = new Handler(looper);
            handler.post(statusqueryresultrunnable);
        }

        private IAssetPackManagerStatusQueryCallback callback;
        private Looper looper;
        private String[] packNames; 

        public StatusQueryListener(IAssetPackManagerStatusQueryCallback queryCallback, String[] packNames)
        {
            callback = queryCallback;
            looper = Looper.myLooper();
            this.packNames = packNames;
        }
    }


    /**
     * Only one instance may exist. A second construction throws, and getInstance2 avoids that by
     * reusing instance.
     */
    private AssetPackWrapper(Context context)
    {
        if(instance != null)
        {
            throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
        } else
        {
            packManager = AssetPackManagerFactory.getInstance(context);
            pendingPacks = new HashSet();
        }
    }

    public static d getInstance2(Context context)
    {
        // The context is used only on the first call. Later calls return the existing wrapper
        // whatever context they pass.
        if(instance == null)
            instance = new AssetPackWrapper(context);
        return instance;
    }

    public final void a(String[] packNames, IAssetPackManagerDownloadStatusCallback callback)
    {
        
        // One query per name gives each pack its own DownloadCompleteListener, so a failed query
        // is still reported against the right pack name. An empty array does nothing.
        for(int i = 0; i < packNames.length; i++){
               packManager.getPackStates(Collections.singletonList(packNames[i])).addOnCompleteListener(new DownloadCompleteListener(callback, packNames[i]));
        }
    }

    private void startDownload(String packName, IAssetPackManagerDownloadStatusCallback callback, Looper looper)
    {
        synchronized(instance)
        {
            // All downloads share one state listener: the first fetch registers it, and later
            // fetches only add their callback to it.
            if(activeListener == null)
            {
                DownloadStateListener downloadstatelistener = new DownloadStateListener(callback, looper);
                packManager.registerListener(downloadstatelistener);
                activeListener = downloadstatelistener;
            } else
            {
                ((DownloadStateListener)activeListener).addCallback(callback);
            }
            // The name is recorded before the fetch starts, so that its final state update finds
            // it in pendingPacks.
            pendingPacks.add(packName);
            packManager.fetch(Collections.singletonList(packName));
        }
    }

    // Walks the cause chain for an AssetPackException; -100 if none is found.
    private static int getErrorCode(Throwable throwable)
    {
        do
        {
            if(throwable instanceof AssetPackException)
                return ((AssetPackException)throwable).getErrorCode();
            // Following the cause chain lets an AssetPackException wrapped in a
            // RuntimeExecutionException still yield its own code.
            throwable = throwable.getCause();
        } while(throwable != null);
        return AssetPackErrorCode.INTERNAL_ERROR;
    }

    public final Object a(IAssetPackManagerDownloadStatusCallback callback)
    {
        // This listener is separate from activeListener. The returned object is the handle that
        // a(Object) takes for unregistering.
        DownloadStateListener downloadstatelistener = new DownloadStateListener(callback);
        packManager.registerListener(downloadstatelistener);
        return downloadstatelistener;
    }

    public final void a(Object listenerHandle)
    {
        // Anything not created by this class, including null, is ignored. This covers the case
        // where activeListener is null.
        if(!(listenerHandle instanceof DownloadStateListener))
        {
            return;
        } else
        {
            packManager.unregisterListener((DownloadStateListener)listenerHandle);
        }
    }

    public final void a(String[] packNames)
    {
        packManager.cancel(Arrays.asList(packNames));
    }

    public final void a(String[] packNames, IAssetPackManagerStatusQueryCallback callback)
    {
        packManager.getPackStates(Arrays.asList(packNames)).addOnCompleteListener(new StatusQueryListener(callback, packNames));
    }

    public final String a(String packName)
    {
        AssetPackLocation assetpacklocation = packManager.getPackLocation(packName);
        // When the manager has no location for the pack, an empty string is returned instead of
        // null.
        if(assetpacklocation == null)
            return "";
        else
            return assetpacklocation.assetsPath();
    }

    public final void b(String packName)
    {
        packManager.removePack(packName);
    }

    public final void a(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback)
    {
        // The dialog outcome reaches the callback through CellularConfirmListener, on the calling
        // thread's looper.
        Task task = packManager.showCellularDataConfirmation(activity);
        CellularConfirmListener cellularconfirmlistener = new CellularConfirmListener(callback);
        task.addOnSuccessListener(cellularconfirmlistener);
    }

    private static AssetPackWrapper instance;
    private AssetPackManager packManager;
    /**
     * Names of packs fetched by startDownload whose completed, failed or unknown state has not yet
     * arrived.
     */
    private HashSet pendingPacks;
    /**
     * The shared DownloadStateListener while fetched packs are pending, otherwise null. It is held
     * as Object and passed to a(Object) when unregistering.
     */
    private Object activeListener;

}
