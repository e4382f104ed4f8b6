/*
 * Base activity for the screens in this package. onCreate colors the status bar white with
 * light-mode icons and caches the app's display language in displayLanguage, which subclasses use
 * to pick localized resources. When a configuration change brings a locale whose language differs
 * from that cached value, the whole process is killed.
 */
package com.belvonix.nolohome.launcher.huawei;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.belvonix.nolohome.core.base.CheckPermissionsActivity;
import com.belvonix.nolohome.core.base.NoloApplicationLike;
import com.belvonix.nolohome.core.utils.OrientationUtils;
import com.belvonix.nolohome.unityjar.engine.PivotEngine;
import com.belvonix.nolohome.vrglass.R;

/**
 * 系统定制中心基类Activity。
 */
public class HuaweiBaseActivity extends CheckPermissionsActivity {
    protected NoloApplicationLike app;
    /**
     * Set once in onCreate and not refreshed by onConfigurationChanged, so it keeps the language
     * the activity started with.
     */
    protected String displayLanguage;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d("HuaweiBaseActivity", "onConfigurationChanged: " + this.getClass().getSimpleName());
        String newlanguage = newConfig.locale.getLanguage();
        app.assignmentDisplayLanguage();
        String unityLanguage = PivotEngine.getInstance(this).unityGetDisplayLanguage();
        Log.d("HuaweiBaseActivity", "onConfigurationChanged: localeLanguage=" + displayLanguage);
        Log.d("HuaweiBaseActivity", "onConfigurationChanged: newlanguage=" + newlanguage);
        Log.d("HuaweiBaseActivity", "onConfigurationChanged: unityLanguage=" + unityLanguage);

        // Example: the activity started with "zh" and the system switched to "en", so the test is
        // true and the process is killed; a configuration change that keeps "zh" falls through.
        if (!displayLanguage.equals(newlanguage)) {
            Log.d("HuaweiBaseActivity", "onConfigurationChanged: 语言切换了");
            int pid = Process.myPid();
            Process.killProcess(pid);
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //================访问状态栏API======================================================
        OrientationUtils.setStatusBarColor(this, R.color.white);

        OrientationUtils.setStatusBarLightMode(this, true);
        // app is still null while super.onCreate runs, so subclasses may only use app and
        // displayLanguage after calling super.onCreate.
        app = NoloApplicationLike.getAppAgency();
        app.assignmentDisplayLanguage();
        displayLanguage = app.displayLanguage;
    }
}
