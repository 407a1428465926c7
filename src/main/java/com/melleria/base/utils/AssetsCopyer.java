package com.melleria.base.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies bundled asset folders into the app's files and reads them back.
 */
public class AssetsCopyer {

    /**
     * Text of dirPath + fileName; null when the file does not exist.
     */
    public static String loadData(String dirPath, String fileName) throws IOException {
        File file = new File(dirPath + fileName);
        if (!file.exists()) {
            return null;
        }
        return FileUtil.readTxt(new FileInputStream(file));
    }

    /**
     * Copies the asset folder assetDir (with its sub-folders) into destDir.
     */
    public static void releaseAssets(Context context, String assetDir, String destDir) throws IOException {
        String[] names = context.getAssets().list(assetDir);
        if (names == null) {
            return;
        }
        File dest = new File(destDir);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        for (String name : names) {
            String assetPath = assetDir + "/" + name;
            String[] children = context.getAssets().list(assetPath);
            // A non-empty listing means a folder.
            if (children != null && children.length > 0) {
                releaseAssets(context, assetPath, new File(dest, name).getAbsolutePath());
                continue;
            }
            try (InputStream in = context.getAssets().open(assetPath);
                 OutputStream out = new FileOutputStream(new File(dest, name))) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        }
    }
}
