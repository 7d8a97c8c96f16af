/*
 * Hosts the Unity player and connects Android lifecycle events to the game and to the INTLSDK
 * library. onCreate wires a surface callback that reports each resolution change to Unity,
 * initializes the SDK, hands any launch URI to its deeplink handler, asks for missing permissions
 * and registers the activity with PlatformUtility. Later intents, activity results and permission
 * results go to the SDK after the base class has handled them. onStart and onStop tell Unity
 * whether the app is in the background.
 */
package com.syvetix.nk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvitix.api.INTLSDK;
import com.unity3d.player.UnityPlayer;
import com.syvetix.bgdownloader.CustomUnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends CustomUnityPlayerActivity
{
    static {
        // The libraries load in this order. The first failure skips the remaining loads and is
        // only printed, so the class itself still loads.
        try {
            System.loadLibrary("INTLFoundation");
            System.loadLibrary("INTLCore");
            System.loadLibrary("INTLUnityAdapter");
        }
        catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /* 퍼미션 체크를 위한 콜백 식별자 */
    private final int PermissionRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // mUnityPlayer, used on the next line, is inherited from the base class and is read only
        // after the base onCreate has run.
        super.onCreate(savedInstanceState);

        // 디바이스 해상도가 변경될 경우 호출될 OnSurfaceChanged 메시지를 유니티에 전달한다.
        SurfaceView view = mUnityPlayer.findViewById(getResources().getIdentifier("unitySurfaceView", "id", getPackageName()));
        view.getHolder().addCallback(
            new SurfaceHolder.Callback() {
                @Override
                public final void surfaceCreated(SurfaceHolder holder) {}

                @Override
                public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // Locale.ROOT keeps plain ASCII digits whatever the device locale, so a 1080
                    // by 2400 surface sends "1080,2400".
                    String param = String.format(Locale.ROOT, "%d,%d",width, height);
                    UnityPlayer.UnitySendMessage("ResolutionManager", "OnSurfaceChanged", param);
                }
                @Override
                public final void surfaceDestroyed(SurfaceHolder holder) {}
            }
        );

        // INTLSDK 초기화
        INTLSDK.initialize(this);

        // 화면 시작후 전달받은 Intent 데이터를 처리한다.
        Intent intent = getIntent();
        Uri data = intent.getData();
        // An intent without a URI skips the SDK deeplink call.
        if (data != null)
            INTLSDK.Deeplink.receive(data.toString());

        // 동적 퍼미션 요청
        RequestDynamicPermissions();

        // 플랫폼 유틸리티에 액티비티 등록
        PlatformUtility.initialize(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The same Unity method gets "false" here and "true" in onStop, so Unity reads the
        // background state from the string argument.
        String bBackground = "false";
        UnityPlayer.UnitySendMessage("PublisherManagerBehaviour", "OnAndroidActivityStop", bBackground);
    }

    @Override
    protected void onStop() {
        super.onStop();

        String bBackground = "true";
        UnityPlayer.UnitySendMessage("PublisherManagerBehaviour", "OnAndroidActivityStop", bBackground);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Deeplink 전달용
        INTLSDK.onNewIntent(intent);

        // Intents delivered to the already running activity arrive here rather than through
        // getIntent, so their URI needs the same deeplink forwarding as in onCreate.
        Uri data = intent.getData();
        if (data != null)
            INTLSDK.Deeplink.receive(data.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 액티비티 결과를 SDK 에 전달한다.
        INTLSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 퍼미션 요청 결과를 SDK 에 전달한다.
        INTLSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void RequestPermission(Activity activity, List<String> requestPermissionList, int requestCode) {
        if (activity == null || requestPermissionList == null)
            return;

        // Collects only non-null permissions that are not yet granted. For example, if four of the
        // five are granted, the dialog asks for just the remaining one.
        List<String> deniedPermissionList = new ArrayList<>();
        for (int i = 0; i < requestPermissionList.size(); ++i) {
            String requestPermission = requestPermissionList.get(i);

            if (requestPermission != null && ContextCompat.checkSelfPermission(activity.getApplicationContext(), requestPermission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(requestPermission);
            }
        }

        // When every permission is already granted, or the list is empty, no request is made and
        // no permission result comes back for it.
        if (deniedPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, deniedPermissionList.toArray(new String[deniedPermissionList.size()]), requestCode);
        }
    }

    private void RequestDynamicPermissions() {
        List<String> requestPermissions = new ArrayList<String>();

        requestPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        requestPermissions.add(Manifest.permission.VIBRATE);
        requestPermissions.add(Manifest.permission.INTERNET);
        requestPermissions.add(Manifest.permission.WAKE_LOCK);
        requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // PermissionRequestCode, 100, comes back as requestCode in onRequestPermissionsResult.
        RequestPermission(MainActivity.this, requestPermissions, PermissionRequestCode);
    }
}
