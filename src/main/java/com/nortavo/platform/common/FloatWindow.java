/*
 * Shows a draggable floating button over the given activity and slides it to the nearer screen
 * edge whenever a drag ends. Touch events move the window and save its position in GlobalState. On
 * release, the main-looper handler animates the window toward an edge one 16 ms frame at a time,
 * then restarts a timer. The timer runs on its own thread and asks the handler to dock the button
 * half off-screen and translucent once a tick passes with no touch. After the button is shown, a
 * server check refreshes the new-mail flag and may rebuild the button. The touch listener, the
 * timer and the handler share the touched, docked and static showing flags.
 */
package com.nortavo.platform.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nortavo.platform.activity.Float.WMFloatMainActivity;
import com.nortavo.platform.listener.WMHttpCallback;
import com.nortavo.platform.model.WMError;
import com.nortavo.platform.model.WMHttpEntity;
import com.nortavo.platform.request.PassthroughRequest;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class FloatWindow {

    /**
     * getInstance creates this on first call, with no locking.
     */
    private static FloatWindow instance = null;
    private Activity activity;
    /**
     * Static, so the handler and the mail-check callback can read it; after close() they do
     * nothing.
     */
    static boolean showing = false;   //是否正在展示
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private RelativeLayout rootLayout;
    private Button floatButton;

    /**
     * True while the button sits at an edge with a negative margin; the next ACTION_DOWN undoes
     * the margin before any drag.
     */
    private boolean docked = false;
    /**
     * Set by every touch event on the UI thread and cleared by the next timer tick on the Timer
     * thread, which then skips docking once.
     */
    private boolean touched;

    private int statusBarHeight;   //状态栏高度
    /**
     * Lets a real height of zero, as in fullscreen, be cached; statusBarHeight alone cannot tell
     * an unread value from zero.
     */
    private boolean statusBarHeightLoaded = false;  //是否已尝试读取状态栏高度

    /**
     * Finger offset inside the button at ACTION_DOWN, subtracted from raw screen coordinates so
     * the button keeps the same grip point while dragging.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Display width in pixels, read in show(); used both as the right-edge x and, halved, as the
     * left/right split.
     */
    private int screenWidth;

    private Timer hideTimer;
    /**
     * Multiplies the 5000 ms first delay of the hide timer; nothing here changes it from 1.
     */
    private int hideDelayUnit = 1;

    /**
     * Start x and signed length of the slide: a positive distance slides left to 0, a negative one
     * slides right to screenWidth.
     */
    private int dockStartX;
    private int dockDistance;

    /**
     * count is the number of animation frames for the current slide and goneStep the frame being
     * drawn.
     */
    private int count;
    private int goneStep = 0;

    public static FloatWindow getInstance() {
        if (null == instance) {
            instance = new FloatWindow();
        }
        return instance;
    }

    /**
     * Does nothing for a null or finishing activity; otherwise it tears down any current button,
     * builds a new window, starts the hide timer, adds the window and then starts the asynchronous
     * mail check.
     */
    public final void show(Activity activity) {
        if (null == activity || activity.isFinishing()) return;

        // Removing the old window and timer first means repeated calls, including the rebuild from
        // message 293, never stack two buttons.
        close();

        showing = true;

        this.activity = activity;
        showing = true;
        statusBarHeight = 0;
        statusBarHeightLoaded = false;

        // 获取WindowManager
        this.windowManager = activity.getWindowManager();
        // 设置LayoutParams(全局变量）相关参数
        this.layoutParams = new WindowManager.LayoutParams();

        // TYPE_APPLICATION with the activity's own WindowManager keeps the button inside this
        // activity instead of a system-wide overlay.
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 应用窗口类型
        this.layoutParams.format = PixelFormat.RGBA_8888;

        // 设置为不可聚焦
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // With START|TOP gravity, x and y are offsets from the top-left corner, which is why x =
        // screenWidth stands for the right edge.
        this.layoutParams.gravity = Gravity.START | Gravity.TOP; // 调整悬浮窗口至左上角

        // 设置悬浮窗口长宽数据
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


        // 获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        // The width is kept for edge snapping; the height is only used for the default y.
        this.windowManager.getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        int screenHeigth = dm.heightPixels;
        LogUtil.error("screenWidth=" + screenWidth + ",screenHeigth=" + screenHeigth);

        // Starts from the last drag position saved in floatButtonX and floatButtonY. The x value is
        // snapped to whichever edge it was nearer.
        this.layoutParams.x = GlobalState.getInstance().floatButtonX;
        this.layoutParams.y = GlobalState.getInstance().floatButtonY;
        // A saved y of 0 counts as unset, so the button starts a fifth of the way down: on a
        // 1920-pixel-high display y becomes 384.
        if (0 == this.layoutParams.y) this.layoutParams.y = screenHeigth / 5;
        // On a 1080-pixel-wide display, a saved x of 700 (above 540) becomes 1080, and a saved x
        // of 540 becomes 0.
        if (this.layoutParams.x > (screenWidth / 2))
            this.layoutParams.x = screenWidth;
        else
            this.layoutParams.x = 0;

        this.floatButton = new Button(this.activity);
        String fmain = "wm_float_main";
        // hasNewMail selects the "_point" variant of the drawable. Message 293 re-shows the button
        // so a change of flag is redrawn.
        if (GlobalState.getInstance().hasNewMail) fmain += "_point";

        floatButton.setBackgroundResource(ResourceUtil.getDrawableId(activity, fmain));

        // rootLayout wraps the fixed-size button so that docking can set a negative margin and
        // push half of the button past the window edge.
        RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));

        rootLayout = new RelativeLayout(this.activity);
        rootLayout.addView(floatButton, rp1);

        // Drives both drag and tap: index counts ACTION_MOVE events since the last release, and a
        // release after at most four moves counts as a tap.
        this.floatButton.setOnTouchListener(new View.OnTouchListener() {
            private int index = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Makes the next hide-timer tick skip docking, so any touch postpones the dock.
                touched = true;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Removes the docking margin on whichever side it was set, so the whole
                        // button is visible before it is dragged.
                        if (docked) {
                            if (isOnLeftSide())
                                ((RelativeLayout.LayoutParams) floatButton.getLayoutParams()).leftMargin = 0;
                            else
                                ((RelativeLayout.LayoutParams) floatButton.getLayoutParams()).rightMargin = 0;
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                            docked = false;
                        }

                        // getX/getY are relative to the button, so they record where inside it the
                        // finger landed.
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        LogUtil.error("ACTION_MOVE,index=" + this.index);
                        this.index++;

                        // The first four move events are ignored so finger jitter during a tap
                        // does not move the button; from the fifth on, the window follows the
                        // finger.
                        if (4 < this.index) {
                            float x = event.getRawX();
                            // Raw y is measured from the top of the screen, so the status bar
                            // height is subtracted before it is used as the window's y.
                            float y = event.getRawY() - getStatusBarHeight();

                            layoutParams.x = (int) (x - touchStartX);
                            layoutParams.y = (int) (y - touchStartY);
                            // Saved so the next show() starts from this spot.
                            GlobalState.getInstance().floatButtonX = layoutParams.x;
                            GlobalState.getInstance().floatButtonY = layoutParams.y;

                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        LogUtil.error("ACTION_UP,index=" + this.index);

                        // Worked example on a 1080-wide screen: release at x 300 gives distance
                        // 300 and count 40*300/1080 = 11; release at 900 gives distance -180 and
                        // count 7200/1080 = 6.
                        dockStartX = layoutParams.x;
                        if (layoutParams.x <= (screenWidth / 2))
                            dockDistance = layoutParams.x;
                        else
                            dockDistance = layoutParams.x - screenWidth;

                        goneStep = 0;
                        // A full-width slide takes 40 frames; the count is 0 when the button is
                        // closer than screenWidth/40 to the edge, and then the handler snaps it
                        // instead of animating.
                        count = 40 * Math.abs(dockDistance) / screenWidth;

                        LogUtil.error("screenWidth=" + screenWidth + ",wmParams.x=" + layoutParams.x + ",distance=" + dockDistance + ",gone_step=" + goneStep + ",count=" + count);

                        // Posts the first frame after 16 ms; each frame then re-posts the next one
                        // at the same interval.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(292);
                            }
                        }, 16);

                        // Only a tap opens the main float activity, and only when a user is logged
                        // in; the slide to the edge runs for taps as well.
                        if (4 >= this.index) {
                            if (null != GlobalState.getInstance().currentUser) {
                                Intent intent_start_activity = new Intent(FloatWindow.this.activity, WMFloatMainActivity.class);
                                FloatWindow.this.activity.startActivity(intent_start_activity);
                            }
                        }
                        this.index = 0;
                    }
                    break;
                }

                // Undoes the alpha of 80 set when docking.
                floatButton.getBackground().setAlpha(255);  //恢复按钮不透明
                // Returning false leaves the event to the Button's own touch handling as well.
                return false;
            }

        });

        // The first tick comes 5 s later on the Timer thread, so it always comes after addView
        // below.
        scheduleHide();

        windowManager.addView(rootLayout, layoutParams);


        //检查状态，发生变化时重绘悬浮按钮
        HashMap<String, String> parameter = MessageUtil.getCommonParams();

        // The reply can arrive after close() or a later show(), which is why the callback checks
        // showing before asking for a redraw.
        PassthroughRequest passthroughRequest = new PassthroughRequest();
        // Server status "0" sets hasNewMail and "1" clears it, and other statuses leave it as is.
        // A redraw happens only when the flag actually changed and the button is still shown.
        passthroughRequest.send(ServerConfig.userNewEmailCheckUrl + GlobalState.getInstance().appKey, parameter, new WMHttpCallback() {
            @Override
            public void onSuccess(WMHttpEntity httpEntity) {
                boolean tips = false;
                if ("0".equals(httpEntity.status)) {
                    if (!GlobalState.getInstance().hasNewMail) tips = true;
                    GlobalState.getInstance().hasNewMail = true;
                } else if ("1".equals(httpEntity.status)) {
                    if (GlobalState.getInstance().hasNewMail) tips = true;
                    GlobalState.getInstance().hasNewMail = false;
                }
                if (tips && FloatWindow.showing) handler.sendEmptyMessage(293);
            }

            @Override
            public void onError(WMError error) {
                LogUtil.info("check error," + error.toString());
            }
        });
    }

    /**
     * Cancels any running timer and starts a new one whose first tick is 5000 × hideDelayUnit ms
     * away, then one every 2500 ms. A tick that finds touched set only clears it; otherwise it
     * sends 291 to dock. Example: a touch at 4 s makes the 5 s tick skip, and the button docks at
     * 7.5 s if nothing else happens.
     */
    private void scheduleHide(){
        if (null != this.hideTimer) this.hideTimer.cancel();

        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (touched) {
                    touched = false;
                    return;
                }
                handler.sendEmptyMessage(291);
            }
        }, 5000 * this.hideDelayUnit, 2500);
    }

    /**
     * Runs on the main looper so every view change happens on the UI thread even when requested
     * from the Timer thread; messages are dropped once close() has cleared showing.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (!showing) return;

            // Message 291 docks the button: x goes to the nearer edge, a negative margin of half
            // the width hides half the button (a 150-pixel button gets -75), and the timer stops
            // until a later release restarts it through message 292.
            if (msg.what == 291) {
                docked = true;
                if (isOnLeftSide()) {
                    layoutParams.x = 0;
                    ((RelativeLayout.LayoutParams) floatButton.getLayoutParams()).leftMargin = -floatButton.getWidth() / 2;
                } else {
                    layoutParams.x = screenWidth;
                    ((RelativeLayout.LayoutParams) floatButton.getLayoutParams()).rightMargin = -floatButton.getWidth() / 2;
                }
                floatButton.getBackground().setAlpha(80);  //设置按钮的半透明透明度
                windowManager.updateViewLayout(rootLayout, layoutParams);
                if (null != hideTimer) hideTimer.cancel();
                docked = true;
            } else if (msg.what == 292) {
                // One frame of message 292: x = dockStartX - goneStep*dockDistance/count. With
                // start 300, distance 300 and count 11, step 5 gives 300 - 1500/11 = 164 and step
                // 11 gives 0. Frames run while goneStep <= count, so the last frame lands exactly
                // on the edge. The hide timer restarts when goneStep reaches count, and the
                // message after the final frame matches neither branch, which stops the loop.
                if (count > 0 && goneStep <= count) {
                    layoutParams.x = dockStartX - goneStep * dockDistance / count;
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                    goneStep++;
                    if (goneStep == count) scheduleHide();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(292);
                        }
                    }, 16);
                } else if (count == 0 && goneStep <= count) {
                    if (layoutParams.x <= (screenWidth / 2))
                        layoutParams.x = 0;
                    else
                        layoutParams.x = screenWidth;
                    windowManager.updateViewLayout(rootLayout, layoutParams);
                    goneStep++;
                    scheduleHide();
                }
            } else if (msg.what == 293) {
                // show() closes the current button and rebuilds it with the drawable for the new
                // hasNewMail.
                FloatWindow.getInstance().show((Activity) GlobalState.getInstance().mContext);
            }
        }
    };

    // 判断是否在屏幕左侧
    public final boolean isOnLeftSide() {
        int[] location = new int[2];
        // Uses the button's on-screen x and compares it with half the screen width.
        this.floatButton.getLocationOnScreen(location);
        if (location[0] < (this.screenWidth / 2)) {
            return true;
        }
        return false;
    }

    /**
     * Acts only while showing. Any exception from removal is printed and swallowed, and showing is
     * cleared either way, so a later show() starts fresh.
     */
    public final void close() {
        if (showing) {
            if (null != this.hideTimer) this.hideTimer.cancel();

            try {
                rootLayout.removeAllViews();
                LogUtil.error(rootLayout.toString());
                // Removes the window synchronously, so a show() that follows at once does not
                // overlap the old window.
                windowManager.removeViewImmediate(rootLayout);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            showing = false;
        }
    }

    // 按屏幕密度换算为像素（固定按50dp计算）
    private int dpToPx(float dipValue) {
        // The +0.5f rounds to the nearest pixel: at density 2.75, 50 × 2.75 = 137.5 becomes 138.
        final float scale = this.activity.getResources().getDisplayMetrics().density;
        return (int) (50 * scale + 0.5f);
    }

    private int getStatusBarHeight() {
        // Reads the height once per show(), which resets the cache. If an exception is thrown,
        // statusBarHeightLoaded stays false and the next call tries again.
        if ((statusBarHeight == 0) && (!statusBarHeightLoaded)) {
            try {
                WindowManager.LayoutParams attr = this.activity.getWindow().getAttributes();
                if ((attr.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                    // 全屏模式不算做状态栏
                    this.statusBarHeight = 0;
                } else {
                    Resources resources = this.activity.getResources();
                    // getIdentifier returns 0 when the platform has no such dimen, and then the
                    // height stays 0.
                    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        this.statusBarHeight = resources.getDimensionPixelSize(resourceId);
                    }
                }
                this.statusBarHeightLoaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.statusBarHeight;
    }
}
