/*
 * Loads the SDK configuration from three AES-encrypted JSON files (common, game and channel),
 * merges them with environment info into one map and registers that map with BaseManager. init
 * reads the manifest through getGameInfo, builds the local paths and download URLs, seeds the
 * files from assets on a first run, loads and merges the local copies, reports start and end
 * events, and registers an interceptor. When the interceptor fires, updateConfig downloads fresh
 * copies through WorkerRunnable on a new thread and rebuilds the map the same way. mConfigData and
 * configTasks are shared between these paths, and init must run before any refresh because it
 * fills the paths and the task list.
 */
package com.melleria.config.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melleria.base.BaseManager;
import com.melleria.base.http.BackupDomainsModel;
import com.melleria.base.http.HttpNetHelper;
import com.melleria.base.utils.ApkUtil;
import com.melleria.base.utils.AssetsCopyer;
import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.BackupDomainsConfig;
import com.melleria.config.entity.GameConfig;
import com.melleria.encrypt.MEncrypt;
import com.pellarix.check.utils.EnvUtils;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.config.delegate.ConfigData;
import com.pellarix.framework.http.Enum.HttpThreadMode;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.FileCallback;
import com.pellarix.framework.intercept.InterceptDepatch;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;
import com.pellarix.framework.synctask.AsyncOrSyncTask;
import com.pellarix.framework.synctask.SyncTaskRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置请求
 */
public class ConfigRequest {
    private final String FILE_NAME_COMMON = "common_config.json";
    /**
     * A format pattern until init replaces %s with the channel, so it is not final; for example,
     * channel "gp" gives "gp_config.json".
     */
    private String FILE_NAME_CHANNEL = "%s_config.json";
    private final String FILE_NAME_GAME = "game_config.json";

    /**
     * Cached result of getGameInfo. It stays null while a required manifest key is missing, so
     * each later call tries the manifest read again.
     */
    private GameConfig mGameInfo;

    /**
     * A ConcurrentHashMap, which rejects null values, so loadData and correctionData strip nulls
     * before merging. updateConfig swaps in a new instance instead of clearing this one.
     */
    private Map<String, Object> mConfigData;

    /**
     * Base URL returned by the CompanyentityPlugin call in init; the three file URLs below are
     * built from it.
     */
    private String CONFIG_URL;
    private String CONFIG_URL_COMMON;
    private String CONFIG_URL_CHANNEL;
    private String CONFIG_URL_GAME;

    /**
     * Set in init under the app's files dir. ROOT is <filesDir>/config/ and TEMP is <root>tmp with
     * no trailing separator. COMMON and GAME end with a separator, so a file name can be appended
     * directly.
     */
    private String CONFIG_FILE_ROOT;
    private String CONFIG_FILE_TEMP;
    private String CONFIG_FILE_COMMON;
    private String CONFIG_FILE_GAME;
    /**
     * Overridden by MELLERIA_REQUEST_CONFIG_TIMEOUT in the manifest and passed to each download
     * request.
     */
    private int mRequestConfigTimeout = 4;
    /**
     * Filled by init in the order common, game, channel. That order sets precedence, because each
     * later file's leaf values overwrite earlier ones in mergeMap.
     */
    private List<ConfigTask> configTasks = new ArrayList<>();

    private ConfigRequest() {
        mConfigData = new ConcurrentHashMap<>();
    }

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE once, when getInstance first loads
     * this class.
     */
    private static class ConfigRequestHolder {
        private static final ConfigRequest INSTANCE = new ConfigRequest();
    }

    public static ConfigRequest getInstance() {
        return ConfigRequestHolder.INSTANCE;
    }

    /**
     * Reads the host manifest meta-data once and caches the result. MELLERIA_MAIN_ACTIVITY,
     * MELLERIA_SDKVERSION and MELLERIA_CHANNELS are required, and MELLERIA_DEFAULT_LANGUAGE may be null.
     */
    public GameConfig getGameInfo() {
        if (mGameInfo != null) {
            return mGameInfo;
        }
        try {
            Context context = BaseManager.getInstance().getHostContext();
            // GET_META_DATA is needed for metaData to be filled. Without it metaData is null, the
            // reads below throw, and the outer catch returns null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;

            String mainActivity = metaData.getString("MELLERIA_MAIN_ACTIVITY");
            if (mainActivity == null || mainActivity.isEmpty()) {
                throw new RuntimeException("未声明JOYBOX_MAIN_ACTIVITY,请检查是否在application节点下～");
            }
            String game = "";
            try {
                game = metaData.getString("MELLERIA_GAME");
            } catch (Exception e) {
            }
            // Numeric manifest values come back null from getString, so the value is read as it
            // stands next, "" when the key is missing. The same pattern is used for the channel
            // and orientation keys, and the int form with its default for the timeout.
            if (game == null || game.isEmpty()) {
                game = Objects.toString(metaData.get("MELLERIA_GAME"), "");
                if (game == null || game.isEmpty()) {
                    throw new RuntimeException("未声明JOYBOX_GAME,请检查是否在application节点下～");
                }
            }
            String gameName = ApkUtil.getAppName(context);
            if (gameName.isEmpty()) {
                throw new RuntimeException("无法获取此游戏的AppName");
            }
            String channel = "";
            try {
                channel = metaData.getString("MELLERIA_CHANNEL");
            } catch (Exception e) {
            }
            if (channel == null || channel.isEmpty()) {
                channel = Objects.toString(metaData.get("MELLERIA_CHANNEL"), "");
                if (channel == null || channel.isEmpty()) {
                    throw new RuntimeException("未声明JOYBOX_CHANNEL,请检查是否在application节点下～");
                }
            }
            String screenOrientation = "";
            try {
                screenOrientation = metaData.getString("MELLERIA_SCREENORIENTATION");
            } catch (Exception e) {
            }
            if (screenOrientation == null || screenOrientation.isEmpty()) {
                screenOrientation = Objects.toString(metaData.get("MELLERIA_SCREENORIENTATION"), "");
                if (screenOrientation == null || screenOrientation.isEmpty()) {
                    throw new RuntimeException("未声明JOYBOX_SCREENORIENTATION,请检查是否在application节点下～");
                }
            }
            // The SDK version and the channel list are read only as strings, so a numeric manifest
            // value for either counts as missing.
            String sdkVer = "";
            try {
                sdkVer = metaData.getString("MELLERIA_SDKVERSION");
            } catch (Exception e) {
            }
            if (sdkVer == null || sdkVer.isEmpty()) {
                throw new RuntimeException("未声明JOYBOX_SDKVERSION,请检查是否在application节点下～");
            }
            String channels = "";
            try {
                channels = metaData.getString("MELLERIA_CHANNELS");
            } catch (Exception e) {
            }
            if (channels == null || channels.isEmpty()) {
                throw new RuntimeException("未声明JOYBOX_CHANNELS,请检查是否在application节点下～");
            }
            String defLangCode = "";
            try {
                defLangCode = metaData.getString("MELLERIA_DEFAULT_LANGUAGE");
            } catch (Exception e) {
            }
            // The cache is filled before the timeout is read, and errors in the timeout parsing
            // are swallowed, so they never undo it.
            mGameInfo = new GameConfig();
            mGameInfo.setMainactivity(mainActivity);
            mGameInfo.setGame(game);
            mGameInfo.setGameName(gameName);
            mGameInfo.setChannel(channel);
            mGameInfo.setScreenOrientation(screenOrientation);
            mGameInfo.setSdkVer(sdkVer);
            mGameInfo.setChannels(channels);
            mGameInfo.setDefaultLanguage(defLangCode);

            String timeoutStr = "";
            try {
                timeoutStr = metaData.getString("MELLERIA_REQUEST_CONFIG_TIMEOUT");
            } catch (Exception e) {
            }
            // Examples: the string "8" sets 8, and a non-numeric string keeps 4. An int 8 is read
            // through getInt, and a missing key yields the current value, 4.
            if (timeoutStr != null && !timeoutStr.isEmpty()) {
                try {
                    mRequestConfigTimeout = Integer.parseInt(timeoutStr);
                } catch (Exception e) {
                }
            } else {
                timeoutStr = metaData.getInt("MELLERIA_REQUEST_CONFIG_TIMEOUT", mRequestConfigTimeout) + "";
                if (timeoutStr != null && !timeoutStr.isEmpty()) {
                    try {
                        mRequestConfigTimeout = Integer.parseInt(timeoutStr);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // Any missing required key or failed lookup ends here: the error is logged, null is
            // returned and mGameInfo stays unset.
            MLog.e("请检查是否相关配置的格式等：", e);

            return null;
        }

        return mGameInfo;
    }

    /**
     * Sets up paths and tasks, loads the local copies on the calling thread and registers the
     * result. Downloads happen only later, through the interceptor registered at the end.
     */
    public void init() {

        // Environment info is initialized first because correctionData later merges
        // EnvUtils.getEnvInfo into the config; a failure here is ignored.
        try {
            EnvUtils.getInstance().init(BaseManager.getInstance().getHostContext());
        } catch (Exception ex) {
        }
        // mGameInfo must be set by now, since the paths and URLs below read its game and channel,
        // and getGameInfo leaves it null when a required key is missing.
        getGameInfo();
        Context context = BaseManager.getInstance().getHostContext();
        // 游戏配置目录
        CONFIG_FILE_ROOT = context.getFilesDir().getAbsolutePath() + File.separator + "config/";
        CONFIG_FILE_TEMP = CONFIG_FILE_ROOT + "tmp";
        CONFIG_FILE_COMMON = CONFIG_FILE_ROOT + "common" + File.separator;
        CONFIG_FILE_GAME = CONFIG_FILE_ROOT + "game" + File.separator + mGameInfo.getGame() + File.separator;

        FILE_NAME_CHANNEL = String.format(FILE_NAME_CHANNEL, mGameInfo.getChannel());

        CONFIG_URL = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getConfigUrl");

        CONFIG_URL_COMMON = String.format("%s/Android/common/%s", CONFIG_URL, FILE_NAME_COMMON);
        CONFIG_URL_GAME = String.format("%s/Android/game/%s/%s", CONFIG_URL, mGameInfo.getGame(), FILE_NAME_GAME);
        CONFIG_URL_CHANNEL = String.format("%s/Android/game/%s/%s", CONFIG_URL, mGameInfo.getGame(), FILE_NAME_CHANNEL);

        //init dirs

        File rootFile = new File(CONFIG_FILE_ROOT);
        // Directories are created only when the root is absent; WorkerRunnable creates each task
        // directory again before downloading.
        if (!rootFile.exists()) {
            try {
                ensureDirExists(CONFIG_FILE_ROOT);
                ensureDirExists(CONFIG_FILE_COMMON);
                ensureDirExists(CONFIG_FILE_GAME);
            } catch (Exception exception) {
                MLog.e(exception);
            }
        }

        //初始化配置搜集数据
        Map<String, String> playBICfgData = new HashMap<>();
        //loadType 1代表初次加载配置，2代表非初次加载配置，3代表更新配置
        String loadType = "2"; //默认是非初次加载配置

        //检查是否初次
        try {
            File checkParentDir = new File(CONFIG_FILE_COMMON);
            // A missing or empty common directory marks a first run: loadType becomes "1" and the
            // bundled assets are copied so loadData has files to read. If list() returns null, the
            // resulting exception lands in the catch and loadType stays "2".
            if (!checkParentDir.exists() || checkParentDir.list().length < 1) {
                loadType = "1"; //初次加载配置
                copyAssetsFile(context, "config/common", CONFIG_FILE_COMMON);
                copyAssetsFile(context, "config/game/" + mGameInfo.getGame(), CONFIG_FILE_GAME);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        // The channel task shares the game directory with game_config.json; only the file names
        // differ.
        configTasks.add(new ConfigTask(FILE_NAME_COMMON,CONFIG_FILE_COMMON,CONFIG_URL_COMMON));
        configTasks.add(new ConfigTask(FILE_NAME_GAME,CONFIG_FILE_GAME,CONFIG_URL_GAME));
        configTasks.add(new ConfigTask(FILE_NAME_CHANNEL,CONFIG_FILE_GAME,CONFIG_URL_CHANNEL));

        //T1配置开始加载
        playBICfgData.clear();
        // reportShushu writes a timestamp into the map it is given, so the map is cleared before
        // each reuse to drop that and any earlier keys.
        playBICfgData.put("element_name", "load_config_start");
        playBICfgData.put("eventDesc", "配置开始加载");
        playBICfgData.put("loadType", loadType);
        reportShushu(playBICfgData);

        for (ConfigTask task : configTasks) {
            loadData(task);
        }

        //检查是否配置加载解析出现问题
        String eCode = "";
        // An empty map here means every file was missing, blank, undecryptable or empty. Code -101
        // goes into the end event, and init still registers whatever correctionData adds.
        if (mConfigData == null || mConfigData.isEmpty()) {
            MLog.e("config content is null!!!");
            eCode = "[-101]config content is null!!!";
        }

        //校准一遍数据
        correctionData();

        // correctionData has just merged environment info after the files, so env values win on
        // shared keys. The MD5 is taken over the Gson JSON of this final map, env values included.
        ConfigData cdata = new ConfigData();
        cdata.setMd5(MD5Util.getMd5(GsonUtil.toJson(mConfigData)));
        cdata.setConfigData(mConfigData);
        BaseManager.getInstance().registerConfigData(cdata);

        // Runs after registration in both init and updateConfig, so the backup domains come from
        // the config just loaded.
        setBackupDomains();
        //T2配置加载完成
        playBICfgData.clear();
        playBICfgData.put("element_name", "load_config_end");
        playBICfgData.put("eventDesc", "配置加载完成");
        playBICfgData.put("loadType", loadType);
        playBICfgData.put("extendMsg", eCode);
        reportShushu(playBICfgData);

        // Interceptor 1 completes its callback at once with null, so the caller is not held up,
        // then refreshes on a new thread. Each firing starts its own thread, and the synchronized
        // updateConfig makes them run in turn.
        InterceptDepatch.intercept().register(1, false,
                (_context, data, back) -> {
                    back.onComplete(null);
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ConfigRequest.this.updateConfig();
                        }
                    })).start();
                });
    }

    /**
     * Copies the switch and both domain lists into a BackupDomainsModel for HttpNetHelper. When
     * the config has no backup-domain section, the current domains are left unchanged.
     */
    private void setBackupDomains() {
        BackupDomainsConfig backupDomainsConfig = ConfigService.getService().getConfigInfo().getBackupDomainsConfig();
        if (backupDomainsConfig != null) {
            BackupDomainsModel backupDomainsModel = new BackupDomainsModel();
            backupDomainsModel.setOpenSwitch(backupDomainsConfig.getOpenSwitch());
            backupDomainsModel.setSdkConfigBackupDomains(backupDomainsConfig.getSdkConfigBackupDomains());
            backupDomainsModel.setBusinessBackupDomains(backupDomainsConfig.getBusinessBackupDomains());
            HttpNetHelper.getInstance().setBackupDomains(backupDomainsModel);
        }
    }

    /**
     * Downloads every config file again, then rebuilds mConfigData from disk and registers it as
     * loadType "3". Refreshes run one at a time, so two never fill the same map.
     */
    private synchronized void updateConfig() {
        try {

            Map<String, String> playBICfgData = new HashMap<>();
            //loadType 1代表初次加载配置，2代表非初次加载配置，3代表更新配置
            String loadType = "3";

            //T1配置开始加载
            playBICfgData.clear();
            playBICfgData.put("element_name", "load_config_start");
            playBICfgData.put("eventDesc", "配置开始加载");
            playBICfgData.put("loadType", loadType);
            reportShushu(playBICfgData);

            // One WorkerRunnable per task goes into the holder, and executeSyncTask receives the
            // task count. The reload below reads whatever files are on disk afterwards, so a task
            // whose download fails keeps its previous file.
            AsyncOrSyncTask.SyncTaskHolder holder = AsyncOrSyncTask.getInstance().new SyncTaskHolder();
            for(ConfigTask task : configTasks){
                holder.execute(new WorkerRunnable(task));
            }
            AsyncOrSyncTask.getInstance().executeSyncTask(configTasks.size(), holder);
            // Reloaded into a new map so a key dropped from the downloaded files does not carry
            // over from the previous load, while readers keep the registered one until the swap.
            mConfigData = new ConcurrentHashMap<>();
            for (ConfigTask task : configTasks) {
                loadData(task);
            }

            // -102 marks an empty result on refresh, as -101 does in init and -103 marks an
            // exception below.
            String eCode = "";
            //检查是否配置加载解析出现问题
            if (mConfigData == null || mConfigData.isEmpty()) {
                MLog.e("config content is null!!!");
                eCode = "[-102]config content is null!!!";
            }

            //校准一遍数据
            correctionData();

            ConfigData cdata = new ConfigData();
            cdata.setMd5(MD5Util.getMd5(GsonUtil.toJson(mConfigData)));
            cdata.setConfigData(mConfigData);
            BaseManager.getInstance().registerConfigData(cdata);
            setBackupDomains();
            //T2配置加载完成
            playBICfgData.clear();
            playBICfgData.put("element_name", "load_config_end");
            playBICfgData.put("eventDesc", "配置加载完成");
            playBICfgData.put("loadType", loadType);
            playBICfgData.put("extendMsg", eCode);
            reportShushu(playBICfgData);

        } catch (Exception e) {

            // An exception still produces an end event with loadType 3, carrying the message under
            // -103 in extendMsg.
            MLog.e(e);
            //T2配置加载完成
            Map<String, String> playBICfgData = new HashMap<>();
            playBICfgData.put("element_name", "load_config_end");
            playBICfgData.put("eventDesc", "配置加载完成");
            playBICfgData.put("loadType", "3");
            playBICfgData.put("extendMsg", "[-103]" + e.getMessage());
            reportShushu(playBICfgData);
        }

    }

    /**
     * Merges EnvUtils.getEnvInfo into mConfigData by the same rules as a file. Nulls are removed
     * from the env map first because the ConcurrentHashMap rejects them.
     */
    private void correctionData(){
        Map<String,Object> envMap = EnvUtils.getInstance().getEnvInfo();
        if (envMap != null && envMap.size() > 0) {
            envMap.values().removeIf(Objects::isNull);
            if (mConfigData.isEmpty()) {
                mConfigData.putAll(envMap);
            } else {
                mergeMap(mConfigData,envMap);
            }
        }
    }

    /**
     * 读取本地配置文件，解密后合并到配置数据中
     *
     * @param task 配置任务
     */
    private void loadData(ConfigTask task) {
        try {

            // filePath ends with a separator, so path and name join directly. A missing or blank
            // file returns early and leaves mConfigData unchanged.
            String data = AssetsCopyer.loadData(task.getFilePath(), task.getFileName());
            if (data == null || "".equals(data.trim())) return;

            // Files are stored encrypted; a null or empty decode result is treated like a missing
            // file.
            data = MEncrypt.EAesDecodeNative(data);
            if (data == null || data.isEmpty()) return;

            // Gson turns JSON objects into nested maps and numbers into Double. This matters in
            // mergeMap, where only Map or String values are merged deeper.
            Map<String, Object> dataMap = GsonUtil.gson().fromJson(data, Map.class);
            if (dataMap == null || dataMap.size() <= 0) {
                return;
            }
            // A JSON null sets nothing; the config map takes no null values.
            dataMap.values().removeIf(Objects::isNull);

            if (mConfigData.isEmpty()) {
                mConfigData.putAll(dataMap);
            } else {
                mergeMap(mConfigData, dataMap);
            }
        } catch (Exception e) {

            // A decode or parse failure is logged and only that file is skipped; the other tasks
            // still load.
            MLog.e(e);
        }
    }

    /**
     * 合并两个map
     *
     * @param originMap 原始map
     * @param newMap    新map
     */
    private void mergeMap(Map<String, Object> originMap, Map<String, Object> newMap) {
        // An empty originMap is filled with all of newMap; loadData and correctionData call putAll
        // when mConfigData is empty.
        if (originMap == null
                || newMap == null || newMap.size() <= 0) {
            return;
        }

        // First pass: adds the keys only newMap has.
        for (Map.Entry<String, Object> newEntry : newMap.entrySet()) {
            if (!originMap.containsKey(newEntry.getKey())) {
                originMap.put(newEntry.getKey(), newEntry.getValue());
            }
        }


        // Second pass: walks originMap, including keys just added, and lets newMap's non-null
        // value decide. For example, {a:{x:1,y:2}} merged with {a:{y:3},b:true} gives
        // {a:{x:1,y:3},b:true}. b is added, a is merged, and y is replaced because 3 is a Double,
        // so the String cast throws.
        for (Map.Entry<String, Object> entry : originMap.entrySet()) {
            Object cfgobj = newMap.get(entry.getKey());
            if (cfgobj == null) {
                continue;
            }

            // A map over a value that is not one replaces it, in the catch below.
            if (cfgobj instanceof Map && entry.getValue() instanceof Map) {
                Map<String, Object> cfgMap = (Map<String, Object>) cfgobj;
                Map<String, Object> originSubMap = (Map<String, Object>) entry.getValue();
                mergeMap(originSubMap, cfgMap);
            } else {
                try {
                    // A String value is parsed as JSON, while any other type fails the cast and is
                    // replaced in the catch. For example, the string {"y":3} over the map {x:1}
                    // merges into {x:1,y:3}, which stays a map. If the existing value is not a
                    // map, its cast throws and the string replaces it.
                    Map<String, Object> cfgMap = (Map<String, Object>) GsonUtil.fromJson((String) cfgobj, Map.class);
                    // A null or empty parse result replaces the value with the raw string.
                    if (cfgMap == null || cfgMap.size() <= 0) {
                        originMap.put(entry.getKey(), cfgobj);
                    } else {
                        Map<String, Object> originSubMap = (Map<String, Object>) entry.getValue();
                        mergeMap(originSubMap, cfgMap);
                    }
                } catch (Throwable e) {
                    originMap.put(entry.getKey(), cfgobj);
                }

            }
        }
    }


    /**
     * 复制asset文件到指定目录
     */
    private void copyAssetsFile(Context context, String oldPath, String newPath) {
        try {
            // Copy failures are only logged, so init continues and loads whatever files are
            // present.
            AssetsCopyer.releaseAssets(context, oldPath, newPath);
        } catch (Exception e) {
            MLog.e(e);
        }

    }


    /**
     * Creates the parent, then the directory itself, each only when missing; an existing directory
     * is left as it is.
     */
    private void ensureDirExists(String dirPath) throws Exception {
        File fpath = new File(dirPath);
        if (!fpath.getParentFile().exists()) {
            fpath.getParentFile().mkdirs();
        }

        if (!fpath.exists()) {
            fpath.mkdirs();
        }
    }

    /**
     * Writes a timestamp into the caller's map, then sends it as JSON through ShushuReportPlugin's
     * sdkReport with init_ltsdk as the first argument, without waiting for a result.
     */
    private void reportShushu(Map<String, String> ssdata) {
        ssdata.put("timestamp", DateUtil.getShuShuTimeFormat(new Date()));
        PlugRouter.getRouter().executeSDKFuncAsync(null, "ShushuReportPlugin", "sdkReport", "init_ltsdk", GsonUtil.toJson(ssdata));
    }

    /**
     * Downloads one task's file for updateConfig. The request is synchronous in background thread
     * mode and saves to CONFIG_FILE_TEMP under the task's file name.
     */
    class WorkerRunnable extends SyncTaskRunnable {

        ConfigTask task;
        WorkerRunnable(ConfigTask task) {
            this.task = task;
        }

        @Override
        public void sync() {
            try {
                if (task == null) {
                    return;
                }

                File taskDir = new File(task.getFilePath());
                // Makes sure the task's directory exists before the downloaded file is moved
                // there.
                ConfigRequest.this.ensureDirExists(taskDir.getAbsolutePath());

                HttpNetHelper.getInstance().supportBackupDomainsRequestForSdkConfig(false, HttpManager.getInstanse().httpRequest().downloadFile().Sync()
                        .httpThreadMode(HttpThreadMode.BACKGROUND)
                        .url(task.getDownloadUrl())

                        .addHeader("Content-Type", "application/octet-stream")
                        .setTimeout(mRequestConfigTimeout)
                        .saveFilePath(CONFIG_FILE_TEMP)
                        .setSaveFileName(task.getFileName()), new FileCallback() {
                    @Override
                    public void onResponse(File result, long responseCode, double speed, double timeCost) {
                        // 下载成功后将临时文件移动到配置目录
                        if (responseCode == 200) {
                            // Only a 200 moves the file, to filePath plus fileName, where loadData
                            // reads it. On any other code the file is left in tmp, and the old
                            // copy stays in use.
                            File target = null;
                            try {
                                target = new File(task.getFilePath() + task.getFileName());
                                if (result != null && result.exists()) {
                                    if (!result.renameTo(target)) {
                                        MLog.d("配置文件-" + task.getFileName() + ": 移动失败！！！");
                                    }
                                }
                            } catch (Exception e) {
                                // A move exception is passed to onError, which deletes the temp
                                // file.
                                onError(e, -1);
                            }
                        }
                    }

                    @Override
                    public void onProgress(int progress, long total, boolean done) {
                    }

                    @Override
                    public void onError(Throwable e, long errorCode) {
                        try {
                            // The path is rebuilt with a separator because CONFIG_FILE_TEMP has
                            // none at its end; deleting the file means a failed download is not
                            // kept.
                            File file = new File(CONFIG_FILE_TEMP + File.separator + task.getFileName());
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception ex) {

                            MLog.e(ex);
                        }
                    }
                });
            } catch (Exception e) {

                // Failures are only logged; updateConfig goes on to reload the files already on
                // disk.
                MLog.e(e);
            }
        }

    }

}
