/*
 * Runs a 3-D Secure challenge by building a local HTML page whose script at once POSTs the PaReq
 * and MD fields to the ACS URL, then opening that page in a Chrome Custom Tab.
 * launch3DSVerification drives the flow: createAutoSubmitHtml builds the page with every value
 * passed through escapeHtml, and createTempHtmlFile writes it to the external cache. FileProvider
 * then turns the file into a content URI that the browser is granted permission to read. If the
 * file cannot be written, the ACS URL is opened with a plain VIEW intent instead, which carries
 * neither PaReq nor MD.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.FileProvider;

import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 使用 Chrome Custom Tabs 实现 3DS Challenge 验证
 * 将 ACS URL、PaReq 和 MD 写入 HTML 文件并在 Custom Tabs 中打开
 */
public class Adyen3DSCustomTabsHelper {


    /**
     * 启动 3DS 验证页面 - 将数据写入 HTML 文件并在 Custom Tabs 中打开
     * @param activity 当前 Activity
     * @param acsUrl ACS URL（3DS 验证页面的 URL）
     * @param paReq PaReq（Challenge 数据）
     * @param md MD（Merchant Data）
     */
    public static void launch3DSVerification(Activity activity,
                                             String acsUrl, String paReq, String md) {
        // 生成包含自动提交表单的 HTML 内容
        String htmlContent = createAutoSubmitHtml(acsUrl, paReq, md);
        
        // 将 HTML 内容写入临时文件
        File tempFile = createTempHtmlFile(activity, htmlContent);
        
        // The authority is the package name plus .fileprovider, so the manifest must declare a
        // FileProvider with that authority whose paths cover the external cache directory;
        // FileProvider.getUriForFile throws IllegalArgumentException otherwise.
        if (tempFile != null) {
            XinydUtils.logE("tempFile --> " + tempFile.getAbsolutePath());
            // 使用 FileProvider 生成 Uri
            Uri fileUri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileprovider",
                    tempFile
            );
            
            // 创建 Custom Tabs Intent
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            // The same fade pair is used both when the tab opens and when the user leaves it.
            builder.setStartAnimations(activity, android.R.anim.fade_in, android.R.anim.fade_out);
            builder.setExitAnimations(activity, android.R.anim.fade_in, android.R.anim.fade_out);
            CustomTabsIntent customTabsIntent = builder.build();
            
            // 授予文件访问权限给所有可以处理该 Intent 的应用
            PackageManager packageManager = activity.getPackageManager();
            // The browser package that will render the tab is not known in advance, so read access
            // to the content URI is granted to every package that can handle the Custom Tabs
            // intent, in addition to the flag set on the intent itself.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(customTabsIntent.intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            
            // 添加授予读取文件权限的标志
            customTabsIntent.intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            // 使用 Custom Tabs 打开文件
            customTabsIntent.launchUrl(activity, fileUri);
        } else {
            // 如果创建临时文件失败，回退到打开默认浏览器
            openUrlInBrowser(activity, acsUrl);
        }
    }
    
    /**
     * 创建包含自动提交表单的 HTML 内容
     */
    private static String createAutoSubmitHtml(String acsUrl, String paReq, String md) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n");
        html.append("<html>\n");
        html.append("<head>\n");
        html.append("    <meta charset=\"UTF-8\">\n");
        html.append("    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n");
        html.append("    <title>3DS验证</title>\n");
        html.append("</head>\n");
        html.append("<body>\n");
        // Escaping stops quotes or angle brackets in the values from closing the attribute or tag
        // early. The hidden PaReq and MD fields are posted by the inline script as soon as the
        // page loads, with no user action.
        html.append("    <form id=\"form\" action=\"").append(escapeHtml(acsUrl)).append("\" method=\"post\">\n");
        html.append("        <input type=\"hidden\" name=\"PaReq\" value=\"").append(escapeHtml(paReq)).append("\">\n");
        html.append("        <input type=\"hidden\" name=\"MD\" value=\"").append(escapeHtml(md)).append("\">\n");
        html.append("    </form>\n");
        html.append("    <script type=\"text/javascript\">\n");
        html.append("        document.getElementById('form').submit();\n");
        html.append("    </script>\n");
        html.append("</body>\n");
        html.append("</html>");
        return html.toString();
    }
    
    /**
     * HTML 转义，防止注入攻击
     */
    private static String escapeHtml(String text) {
        // A null value becomes an empty string, so the form still posts the field, only empty.
        if (text == null) {
            return "";
        }
        // & must be replaced first, or the entities added by the later replacements would be
        // escaped again. Example: a"b becomes a&quot;b, not a&amp;quot;b.
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
    
    /**
     * 创建临时 HTML 文件
     */
    private static File createTempHtmlFile(Context context, String htmlContent) {
        try {
            // The current time in milliseconds is part of the file name, so each call writes a new
            // file rather than reusing one.
            File cacheDir = context.getExternalCacheDir();
            File tempFile = new File(cacheDir, "3ds_verification_" + System.currentTimeMillis() + ".html");

            // try-with-resources closes the stream before the file is returned; any IOException
            // while opening or writing returns null, which the caller takes as the signal to fall
            // back to the browser.
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                fos.write(htmlContent.getBytes(StandardCharsets.UTF_8));
            }

            return tempFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 在默认浏览器中打开 URL（作为后备方案）
     */
    private static void openUrlInBrowser(Context context, String url) {
        // Opens the URL with a GET in whatever app handles VIEW; if no app does, a short toast is
        // shown and ActivityNotFoundException goes no further.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 如果没有浏览器，显示错误提示
            Toast.makeText(context, "没有找到浏览器应用", Toast.LENGTH_SHORT).show();
        }
    }

}
