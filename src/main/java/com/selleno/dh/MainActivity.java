/*
 * Landscape game activity that shows a tappable login background, hands itself to SDKUtil to start
 * the SDK, and lets the Egret player replace that background after a successful login. onCreate
 * fills in the player config, and SDKUtil's login callback later calls initialize, getCutoutInfor
 * and setExternalInterfaces on this activity. getCutoutInfor writes the four margin fields, and
 * the ReqGetUserName handler sends them to the game and starts a single orientation listener.
 * Lifecycle, intent and result events go to SDKUtil after the platform's own handling.
 */
package com.selleno.dh;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageID;
import com.sh.utils.MessageDialog;

import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity implements View.OnClickListener {
    public final String TAG = "MainActivity";
    private RelativeLayout btnLogin;

    public EgretNativeAndroid nativeAndroid;
    /**
     * Public because SDKUtil reads it into the safeTop URL parameter; all four margins stay 0
     * until getCutoutInfor sets them.
     */
    public int screenTopMargin = 0;
    private int screenBottomMargin = 0;
    private int screenleftMargin = 0;
    private int screenrightMargin = 0;

    /**
     * Created at most once, on the first ReqGetUserName message, and disabled in onDestroy.
     */
    public OrientationEventListener myOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while the activity is visible; the flags that follow lay content
        // out under the hidden status and navigation bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //强制横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | //隐藏虚拟按键(导航栏)
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE);


        // The background goes up before the SDK starts, so there is something on screen and its
        // click handler can retrigger login.
        showLoginBg();
        APPVersion.ins.init(this);
        MessageDialog.ins.init(getApplicationContext());

        // The config is only filled in here; initialize runs later in SDKUtil's login callback, so
        // these values must be set before then.
        nativeAndroid = new EgretNativeAndroid(this);
        if (nativeAndroid.checkGlEsVersion()) {
            nativeAndroid.config.showFPS = false;
            nativeAndroid.config.fpsLogTime = 60;
            nativeAndroid.config.disableNativeRender = false;
            nativeAndroid.config.clearCache = false;
            nativeAndroid.config.loadingTimeout = 0;
            nativeAndroid.config.immersiveMode = true;
            nativeAndroid.config.useCutout = true;

            // 设置预加载资源路径
            nativeAndroid.config.preloadPath = APPConfig.ins.getAPP_preloadPath();
        } else {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            // Returning here skips the SDKUtil wiring, so the SDK is never initialised and no
            // login starts. Finishing here takes the activity straight to onDestroy.
            finish();
            return;
        }

        // Must be set before SDKUtil.onCreate, which passes this activity to the SDK, and before
        // any SDK callback, which uses it to reach the player and views.
        SDKUtil.appActivity = this;

        SDKUtil.onCreate(savedInstanceState);
    }


    //加载背景view
    public void showLoginBg() {
        this.setContentView(R.layout.activity_launcher);
        btnLogin = findViewById(R.id.bg);
        btnLogin.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Tapping the background asks the SDK to log in again, for example after a login attempt
        // failed.
        if (v.getId() == R.id.bg) {
            SDKUtil.loginSdk();
        }

    }

    /**
     * Below API 28 the top margin is the status bar height and the bottom is 0, while left and
     * right keep their values. From API 28 the margins are taken from the current insets and on
     * each later insets pass, and only if the cutout reports bounding rects.
     */
    public void getCutoutInfor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = getWindow().getDecorView();
            View.OnApplyWindowInsetsListener listener = new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if (insets == null) {
                        return insets;
                    }
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout == null) {
                        Log.e("notch", "无刘海");
                    } else {
                        List<Rect> rects = cutout.getBoundingRects();
                        // A cutout with no bounding rects leaves all four margins at their
                        // previous values.
                        if (rects != null && rects.size() > 0) {
                            Log.e(" ", "该手机有刘海");
                            screenleftMargin = cutout.getSafeInsetLeft();
                            screenBottomMargin = cutout.getSafeInsetBottom();
                            screenTopMargin = cutout.getSafeInsetTop();
                            screenrightMargin = cutout.getSafeInsetRight();
                        }
                    }
                    return insets;
                }
            };
            decorView.setOnApplyWindowInsetsListener(listener);
            // The listener alone fires only on a later insets dispatch, so it is run once now with
            // the current insets; getRootWindowInsets can be null before the view is attached, and
            // the null check then leaves the margins unchanged.
            listener.onApplyWindowInsets(decorView, decorView.getRootWindowInsets());
        } else {
            screenTopMargin = getStatusBarHeight(getResources());
            screenBottomMargin = 0;
        }
    }

    public void setExternalInterfaces() {

        nativeAndroid.setExternalInterface(MessageID.ReqGetUserName, new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                Display disp = getWindowManager().getDefaultDisplay();
                Point outP = new Point();
                disp.getRealSize(outP);

                Log.e("进入游戏,刘海高：", "" + screenleftMargin * 1136 / outP.x);
                String safeInsets = "";
                safeInsets += screenTopMargin + ":";
                safeInsets += screenBottomMargin + ":";
                // Only the left inset is rescaled, by 1136 over the real width with integer
                // division: an 80 px inset on a 2340 px wide screen gives 80 * 1136 / 2340 = 38.
                // Top, bottom and right go out in raw pixels, so the message reads like 0:0:38:0:
                // with a trailing colon.
                safeInsets += screenleftMargin * 1136 / outP.x + ":";
                safeInsets += screenrightMargin + ":";
                nativeAndroid.callExternalInterface("ResSafeInsetTop", safeInsets);


                //当横竖屏切换时，监听处理
                if (myOrientation == null) {

                    myOrientation = new OrientationEventListener(MainActivity.this) {
                        @Override
                        public void onOrientationChanged(int rotation) {
                            if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) return;  //手机平放时，检测不到有效的角度

                            // Angles run 0 to 359; only 81 to 99 sends 90 and 261 to 279 sends
                            // 270, so readings near 0 or 180 send nothing. The message repeats for
                            // every sensor reading inside a band, with no check against the last
                            // value sent.
                            if (rotation <= 350 && rotation >= 10) {
                                if (rotation > 80 && rotation < 100) {
                                    nativeAndroid.callExternalInterface(MessageID.ResOrientationChange, "90");
                                } else if (rotation > 260 && rotation < 280) {
                                    nativeAndroid.callExternalInterface(MessageID.ResOrientationChange, "270");
                                }
                            }

                        }
                    };
                    myOrientation.enable();
                }
            }
        });
    }

    public static int getStatusBarHeight(Resources resources) {
        // getIdentifier returns 0 when the platform has no such dimension, and
        // getDimensionPixelSize then throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    @Override
    public void onBackPressed() {
        // Once init has succeeded, SDKUtil asks the SDK to exit and its answer closes the game.
        // Before that, super closes the activity as usual.
        if (!SDKUtil.isInit) {
            super.onBackPressed();
        }
        SDKUtil.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the SDK exit flow, whose answer reaches SDKUtil's callback as result type 3;
        // returning false reports every key, back included, as not handled by this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SDKUtil.exitGame();
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Each lifecycle hook runs the platform's handling first and then SDKUtil, which forwards
        // it to the SDK instance created in SDKUtil.onCreate.
        super.onResume();
        SDKUtil.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKUtil.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKUtil.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKUtil.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stopped before teardown so the sensor listener does not outlive the activity.
        if (myOrientation != null) {
            myOrientation.disable();
        }
        super.onDestroy();
        SDKUtil.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKUtil.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKUtil.onNewIntent(intent);
    }
}
