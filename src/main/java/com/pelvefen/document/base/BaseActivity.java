/*
 * Base for the app's activities. It tracks every live instance in a shared static list, gives each
 * one a receiver for a close-all broadcast, and wires an optional title bar found in the content
 * layout. Each setContentView override finds the title bar and colors the status bar to match it.
 * The title helpers therefore only work after content is set; before that, or when the layout has
 * no title bar, they do nothing. onDestroy undoes onCreate: it leaves the list, releases the
 * status bar and unregisters the receiver.
 */
package com.pelvefen.document.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.statusbar.helper.StatusBar;
import com.pelvefen.document.R;
import com.pelvefen.document.push2.PushManager;
import com.pelvefen.document.ui.MainActivity;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.view.TopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Each instance joins in onCreate and leaves in onDestroy; the list is shared by all
     * activities in the process.
     */
    public static List<Activity> activities = new ArrayList<>();
    private BroadcastReceiver closeReceiver;
    protected final String TAG = getClass().getSimpleName();
    private TopBar titleBar;
    private StatusBar statusBar;
    /**
     * Set at the start of onDestroy; it backs isDestroyed on platforms before API 17.
     */
    private boolean destroyed = false;

    protected TopBar getTitleBar() {
        return titleBar;
    }

    public void addTitleAction(int icon, View.OnClickListener listener) {
        if (titleBar != null) {
            titleBar.setLeftButton(icon, listener);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (titleBar != null) {
            titleBar.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public void setTitleFontSize(int size) {
        if (titleBar != null) {
            titleBar.setTitleFontSize(size);
        }
    }

    public void setTitleBold(boolean bold) {
        if (titleBar != null) {
            titleBar.setTitleTextBold(bold);
        }
    }

    public int addTitleButton(int icon, View.OnClickListener listener) {
        if (titleBar != null) {
            return titleBar.addRightIcon(icon, listener);
        }
        // -1 signals that there is no title bar, so no button was added.
        return -1;
    }

    public int addTitleView(View view, View.OnClickListener listener) {
        if (titleBar != null) {
            return titleBar.addRightView(view, listener);
        }
        return -1;
    }

    public void clearTitleBar() {
        if (titleBar != null) {
            titleBar.removeRightViews();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        if (closeReceiver == null) {
            closeReceiver = new CloseActivitiesReceiver();
            IntentFilter filter = new IntentFilter();
            // Any activity receiving this action closes itself, except the main one, which
            // forwards the intent extras to push handling.
            filter.addAction("action_close_all_activitys_except_main");
            // Only senders holding this signature permission (the app itself) reach the receiver.
            registerReceiver(closeReceiver, filter, "com.pelvefen.document.permission.CLOSE_ACTIVITIES", null);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The status bar is applied after the layout is set, because it looks up the title bar
        // inside that layout.
        super.setContentView(layoutResID);
        applyStatusBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyStatusBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyStatusBar();
    }

    private void applyStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // On Lollipop and later the translucent flags are cleared and the window draws its own
            // bar backgrounds, which lets the status bar take a solid color.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        titleBar = findViewById(R.id.titlebar);
        if (titleBar != null) {
            statusBar = StatusBar.create(this);
            // One specific brand and model pair always gets the theme primary color instead of the
            // title bar's color.
            if (isSpecialDevice()) {
                statusBar.setColorRes(R.color.colorPrimary);
            } else {
                Drawable backgroundDrawable = titleBar.getBackground();
                // Only a plain color background can be read back; any other drawable falls back to
                // the theme primary color.
                if (backgroundDrawable instanceof ColorDrawable) {
                    statusBar.setColor(((ColorDrawable) backgroundDrawable).getColor()).setLightMode(true, 0.5f);
                } else {
                    // 无法判断色值的，使用主题色
                    statusBar.setColorRes(R.color.colorPrimary);
                }
            }
            statusBar.apply();
        }
    }

    private boolean isSpecialDevice() {
        return "lge".equalsIgnoreCase(Build.BRAND) && "LGM-G600K".equalsIgnoreCase(Build.MODEL);
    }

    protected void setHomeAsUpEnabled(boolean homeAsUpEnabled) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        // Removed after super.onDestroy, so the instance stays listed during the platform's own
        // teardown.
        activities.remove(this);
        if (statusBar != null) {
            statusBar.release();
        }
        if (closeReceiver != null) {
            // Unregistering can throw; the error is logged so that destruction continues.
            try {
                unregisterReceiver(closeReceiver);
            } catch (Exception e) {
                Logger.e(TAG, "onDestroy", e);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        }
        return destroyed;
    }

    public boolean isFinishedOrDestroyed() {
        // True as soon as finish has been called, even before destruction begins.
        return isFinishing() || isDestroyed();
    }

    protected void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            final View v = getCurrentFocus();
            // Without a focused view there is no window token from which to hide the keyboard.
            if (v == null) {
                return;
            }
            imm.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 关闭activitys广播接收器
     *
     */
    class CloseActivitiesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matching is by exact class name, so only MainActivity itself handles push messages;
            // any other class, including a subclass of it, finishes.
            if (BaseActivity.this.getClass().getName().equalsIgnoreCase(MainActivity.class.getName())) { // 主窗体
                PushManager.getInstance().handleMessage(BaseActivity.this, intent.getExtras());
            } else {
                Logger.d(TAG, "接收全局广播的activity：" + BaseActivity.this.getClass().getName());
                finish();
            }
        }
    }
}
