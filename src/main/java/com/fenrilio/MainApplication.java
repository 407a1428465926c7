/*
 * Starts Firebase and then the SDK when the app process is created, and, as a WorkManager
 * Configuration.Provider, hands WorkManager a configuration whose default process is the one named
 * after the package.
 */
package com.fenrilio;

import android.app.Application;

import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;
import com.melleria.MelleRiaSdk;

/**
 * 游戏的 Application：启动时初始化 Firebase 和 SDK；WorkManager 按需初始化，默认进程即包名进程
 */
public class MainApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        MelleRiaSdk.initApplication(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }
}
