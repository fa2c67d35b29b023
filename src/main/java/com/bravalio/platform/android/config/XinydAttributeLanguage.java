/*
 * Stores the attribution language both in Constant.attributeLang and in attribute_lang.txt. The
 * file goes under the external storage downloads path when one is available, otherwise under the
 * app's files directory. setAttributeLanguage rewrites the file whenever its content differs from
 * the new value. getAttributeLanguageFromFile reads the file back from a folder the caller names.
 */
package com.bravalio.platform.android.config;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.util.Locale;

public class XinydAttributeLanguage {

    /**
     * Used by both the reader and the writer, so both must point at the same folder for a value to
     * round-trip.
     */
    private static String fileName = "attribute_lang.txt";

    /**
     * Returns "" when the file is missing, is a directory or cannot be read.
     */
    public static String getAttributeLanguageFromFile(String folder) {
        try {
            File file = new File(folder + "/" + fileName);
            if (file.exists() && !file.isDirectory()) {
                // 判断文件 是否存在
                return XinydFileUtils.readContentFromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setAttributeLanguage(String lan) {
        if (TextUtils.isEmpty(lan)) {
            // Falls back to the default locale string, such as "en_US".
            lan = Locale.getDefault().toString();
        }
        // Set before any file work, so the in-memory value is updated even when writing fails.
        Constant.attributeLang = lan;
        String internalSDCardPermission = XinydFileUtils.getExternalStoragePath(false);
        String folderPath = "";
        if (internalSDCardPermission != null) {
            // 有存储权限时存放在存储卡目录
            folderPath = internalSDCardPermission + "/downloads/" + Constant.packageName + "/device";
            XinydUtils.logD("has storage permission, folderPath: " + folderPath);
        } else {
            // 无存储卡或无权限时，存放在应用的内部存储
            folderPath = Constant.activity.getFilesDir().getAbsolutePath();
            XinydUtils.logD("no sd card or no permission, folderPath: " + folderPath);
        }
        if (TextUtils.isEmpty(folderPath)) {
            return;
        }
        File folderFile = new File(folderPath);
        if (!folderFile.exists()) {
            // If mkdirs fails because the folder appeared meanwhile, the isDirectory check still
            // lets the write go ahead.
            if (!folderFile.mkdirs()) {// 尝试创建文件夹
                if (!folderFile.isDirectory()) {// 创建失败时再判断是否已是文件夹
                    return;
                }
            }
        } else {
            // 存在，但可能是文件
            if (!folderFile.isDirectory()) {
                return;
            }
        }
        File file = new File(folderPath + "/" + fileName);
        if (!file.exists()) {
            try {
                // 文件不存在则创建并写入
                if(file.createNewFile()){
                    XinydFileUtils.writeContentToFile(file,lan,false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Empty or different content is deleted and, once deleted, the method runs again, so
            // the create branch writes lan. A matching file is left as is.
            String language = XinydFileUtils.readContentFromFile(file);
            if (!TextUtils.isEmpty(language)) {
                if (!language.equals(lan)) {
                    if (file.delete()) {
                        // If delete fails, the old file stays as it is and the method stops here.
                        setAttributeLanguage(lan);
                    }
                }
            } else {
                if (file.delete()) {
                    setAttributeLanguage(lan);
                }
            }
        }
    }
}
