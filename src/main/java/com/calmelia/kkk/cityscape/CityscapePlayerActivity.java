/*
 * Unity host activity that publishes itself in a static field for other classes, records notch
 * information reported by NotchFit, and forwards lifecycle, activity result, permission result and
 * new intent events to CommonSDKManager. Each override calls the superclass first and then the SDK
 * manager with this activity.
 */
package com.calmelia.kkk.cityscape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.console.game.common.sdk.core.CommonSDKManager;
import com.unity3d.player.UnityPlayerActivity;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class CityscapePlayerActivity extends UnityPlayerActivity {

    // 当前的Activity
    private static Activity mCurrentActivity = null;

    /**
     * Both keep false and 0 unless the NotchFit callback reports an enabled notch, so readers
     * should check isNotchReady first, because 0 is also the height when no notch is reported.
     */
    private boolean _isNotchReady = false;
    private int _notchHeight = 0;

    // 静态函数 获取当前的Activity
    public static Activity getCurrentActivity(){
        // Returns null until some instance has run onCreate; after that it holds the most recently
        // created instance.
        return mCurrentActivity;
    }

    // 设置当前的Activity
    private void setCurrentActivity(Activity currentActivity) {
        CityscapePlayerActivity.mCurrentActivity = currentActivity;
    }

    public int getNotchHeight() {
        return _notchHeight;
    }

     public boolean isNotchReady() {
        return _isNotchReady;
     }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("KKK", "onActivityResult,requestCode=" + requestCode + "resultCode=" + resultCode);
        CommonSDKManager.newInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonSDKManager.newInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before NotchFit and the SDK hooks run, so CityscapeBradaRiaSDKManager.getInstance
        // called from this point on captures this activity; onDestroy does not clear it.
        setCurrentActivity(this);

        Log.d("HelloMeow","ActivityOnCreated201908201057");

        // 刘海屏适配
        NotchFit.fit(this, NotchScreenType.TRANSLUCENT, new OnNotchCallBack(){
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                // When the notch is not enabled, the fields keep their defaults and nothing is
                // logged.
                if(notchProperty.isNotchEnable()) {
                    _isNotchReady = true;
                    _notchHeight = notchProperty.getNotchHeight();
                    Log.d("HelloMeow","onNotchReady: " + _notchHeight);
                }
            }
        });

        // The SDK manager sees onCreate only after the activity is stored and the notch fit is
        // requested.
        CommonSDKManager.newInstance().onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonSDKManager.newInstance().onDestroy(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonSDKManager.newInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonSDKManager.newInstance().onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonSDKManager.newInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonSDKManager.newInstance().onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CommonSDKManager.newInstance().onNewIntent(this, intent);
    }
}
