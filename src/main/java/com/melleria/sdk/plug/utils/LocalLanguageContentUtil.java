/*
 * Loads language JSON text from two places: a downloaded copy under the app's internal files
 * directory, keyed by language code and version, and a fallback bundled in assets. A Singleton
 * holder whose create() calls the private constructor supplies the instance. The bundled
 * languageConfig.json maps each language code to an object with "version" and "md5" fields;
 * getLanguageVersion and getLanguageMd5 read those fields from any config text passed in, so a
 * bundled value can be compared with one from elsewhere. Each reader catches exceptions, logs them
 * and returns "" rather than throwing.
 */
package com.melleria.sdk.plug.utils;

import android.content.Context;

import com.melleria.base.utils.FileUtil;
import com.melleria.base.utils.MapUtil;
import com.melleria.base.utils.PreCheck;
import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

public class LocalLanguageContentUtil {


    /**
     * Root folder name shared by the files-dir paths and the asset paths.
     */
    private final String NORMAL_PATH = "language";

    private LocalLanguageContentUtil() {
    }


    public static LocalLanguageContentUtil getInstance() {
        return LocalLanguageContentUtilSingleton.get();
    }

    private static final Singleton<LocalLanguageContentUtil> LocalLanguageContentUtilSingleton = new Singleton<LocalLanguageContentUtil>() {
        @Override
        public LocalLanguageContentUtil create() {
            return new LocalLanguageContentUtil();
        }
    };


    /**
     * 多语言配置文件路径
     */
    public String getLanguageFilePath(String languageCode, String languageVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append("/%s/%s/%s/%s.json");
        // For code "en" and version "2" this gives "/language/en/2/en.json". The leading slash
        // lets it be appended straight to getFilesDir().
        return String.format(sb.toString(), NORMAL_PATH, languageCode, languageVersion, languageCode);
    }

    /**
     * 多语言配置文件所在目录路径
     */
    public String getLanguageDirPath(String languageCode, String languageVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append("/%s/%s/%s");
        // For code "en" and version "2" this gives "/language/en/2".
        return String.format(sb.toString(), NORMAL_PATH, languageCode, languageVersion);
    }


    public String getLanguageContent(Context context, String languageCode, String languageVersion) {
        String localContent = "";
        try {
            if (context == null) {
                // The exception is caught just below, so a null context gives "" and a log entry
                // rather than a crash.
                throw new NullPointerException("getLanguageLocalContent Activity is shutdown !!!");
            }
            String languageFilePath = getLanguageFilePath(languageCode, languageVersion);
            // getLanguageFilePath starts with "/", so it joins directly onto the absolute
            // files-dir path.
            File file = new File(context.getFilesDir().getAbsolutePath() + languageFilePath);
            // A missing file is not an error here; the method returns "" and logs nothing.
            if (file.exists()) {
                FileInputStream fileInputStream = new FileInputStream(file.getAbsolutePath());
                localContent = FileUtil.readTxt(fileInputStream);
            }
        } catch (Exception e) {
            MLog.e("LocalLanguageUrlContentUtil | 获取本地language文件发生异常:", e);
        }
        return localContent;
    }


    public String getGuaranteeLanguageConfigContent(Context context) {
        String localContent = "";
        try {
            if (context == null) {
                throw new NullPointerException("getGuaranteeLanguageConfigContent Activity is shutdown !!!");
            }
            StringBuilder sb = new StringBuilder();
            sb.append("%s/%s.json");
            // This gives "language/languageConfig.json". Asset paths are relative, so there is no
            // leading slash.
            String assetPath = String.format(sb.toString(), NORMAL_PATH, "languageConfig");
            localContent = FileUtil.readTxt(context.getAssets().open(assetPath));
        } catch (Exception e) {
            MLog.e(e);
        }
        return localContent;
    }


    /**
     * 获取资源文件中的多语言
     *
     * @param context
     * @param language 语言简写
     * @return 返回资源文件中的多语言内容
     */
    public String getGuaranteeLanguageContent(Context context, String language) {
        String localContent = "";
        try {
            if (context == null) {
                throw new NullPointerException(" getGuaranteeLanguageLocalContent Activity is shutdown !!!");
            }
            StringBuilder sb = new StringBuilder();
            sb.append("language/%s/%s.json");
            // The literal prefix "language/" is followed by NORMAL_PATH, so for "en" the asset
            // path is "language/language/en.json".
            String assetPath = String.format(sb.toString(), NORMAL_PATH, language);
            MLog.d("获取兜底语言文件数据 " + assetPath);
            localContent = FileUtil.readTxt(context.getAssets().open(assetPath));
        } catch (Exception e) {
            MLog.e("getAssetsLanguageLocalContent_error:", e);
        }
        return localContent;
    }


    public String getGuaranteeLanguageVersion(Context context, String language) {
        // Reads the bundled config and looks up the version for one language, so the result is ""
        // when the asset is missing.
        return getLanguageVersion(language, getGuaranteeLanguageConfigContent(context));
    }


    public String getLanguageVersion(String language, String configContent) {
        String version = "";
        try {
            if (PreCheck.isAnyBlank(configContent)) {
                // Blank config text returns "" before any parsing.
                return version;
            }
            Map<String, Object> configContentMap = MapUtil.getInstance().getMapParams(configContent);
            if (configContentMap == null || configContentMap.size() <= 0) {
                return version;
            }
            // The top-level map is keyed by language code, and each value is parsed again as a
            // map.
            Object languageConfigObj = configContentMap.get(language);
            Map<String, Object> languageConfig = MapUtil.getInstance().getMapParams(languageConfigObj);
            // With config {"en":{"version":"3"}} and "en", this gives "3". If the inner map has no
            // "version" key, String.valueOf turns the null into the string "null", not "".
            version = String.valueOf(languageConfig.get("version"));
        } catch (Exception e) {
            MLog.e("getAssetsLanguageVersion_error:", e);
        }
        return version;
    }


    public String getLanguageMd5(String language, String configContent) {
        String md5 = "";
        try {
            if (PreCheck.isAnyBlank(configContent)) {
                return md5;
            }
            Map<String, Object> configContentMap = MapUtil.getInstance().getMapParams(configContent);
            if (configContentMap == null || configContentMap.size() <= 0) {
                return md5;
            }
            Object languageConfigObj = configContentMap.get(language);
            Map<String, Object> languageConfig = MapUtil.getInstance().getMapParams(languageConfigObj);
            // As with the version, a missing "md5" key yields the string "null". Any exception,
            // such as a null inner map, is caught and gives "".
            md5 = String.valueOf(languageConfig.get("md5"));
        } catch (Exception e) {
            MLog.e("getAssetsLanguageVersion_error:", e);
        }
        return md5;
    }
}
