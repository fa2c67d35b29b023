/*
 * Reads and writes UTF-8 text files under the app's files directories or shared storage, uploads a
 * file as signed multipart/form-data, and keeps the player's identity between launches. Most
 * helpers build a path through getLocalFile, which picks the app's external files directory for a
 * type (Downloads here), falls back to internal storage, creates the sub folder, and hands back a
 * File that readContentFromFile or writeContentToFile then use. Many methods go through
 * Constant.activity, so it must be set before they run. Player state is shared between Constant
 * fields, a "player/player_id" file and XinydSharedPreferencesUtils. Most errors are printed and
 * swallowed, and the methods return "", null or false instead of throwing.
 */
package com.bravalio.platform.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydEncrypt;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.config.XinydPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class XinydFileUtils {

    /**
     * Reads the file line by line as UTF-8 and rejoins the lines with "\n", so "\r\n" endings
     * become "\n" and the final line break is trimmed. For example, "a\nb\n" and "a\nb" both give
     * "a\nb". A missing file or a read error is printed, and whatever was read so far is returned,
     * possibly "".
     */
    public static String readContentFromFile(File file) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStream inputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String content = sb.toString();

        // drop the trailing line break added after the last line
        if (!TextUtils.isEmpty(content) && content.substring(content.length() - 1).equals("\n")) {
            content = content.substring(0, content.length() - 1);
        }

        return content;
    }

    /**
     * Overwrites the file, or appends when isAppend is true. A null file or a directory is logged
     * and skipped; the Chinese log says the given file is a folder, not a file. A missing file is
     * created first. FileWriter uses the platform default charset, which is UTF-8 on Android.
     * Failures are printed only; the caller gets no result.
     */
    public static void writeContentToFile(File file, String content,boolean isAppend) {
        if (file == null) {
            XinydUtils.logE("file is null");
            return;
        }
        if (file.isDirectory()) {
            XinydUtils.logE("传入的file是文件夹，而不是文件");
            return;
        }
        if (!file.exists()) {
            XinydUtils.logE("file is not exist");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file,isAppend);
            writer.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Flushing and closing in finally pushes buffered characters to disk and releases the
            // file even when write threw.
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 以multipart/form-data方式上传文件，请求参数中会补充device_id，game_id等公共参数和sign
     * @param requestUrl 请求的url
     * @param file 要上传的文件
     * @return 服务器返回的内容
     */
    public static String uploadFile(String requestUrl,File file, Map<String,String> requestParams , String fileKey) throws Exception {
        // Defaults to text/plain and removes the fileKey text field after signing. The signature
        // then covers fileKey=file name, but the body carries only the file part under that name.
        return uploadFile(requestUrl, file, requestParams, fileKey, "text/plain", true);
    }
    
    public static String uploadFile(String requestUrl,File file, Map<String,String> requestParams , String fileKey, String fileType) throws Exception {
        // Same as above, but keeps the fileKey=file name text field in the body, so two parts
        // share the name fileKey.
        return uploadFile(requestUrl, file, requestParams, fileKey, fileType, false);
    }

    /**
     * Changes the caller's requestParams map. device_id and game_id are filled only when absent;
     * sdk_version, package_name, player_id, rtime, rkey and sign are always overwritten. Returns
     * the literal "param is empty" for an empty URL, a null file or null params. After any network
     * or IO failure it logs the error and returns "".
     */
    public static String uploadFile(String requestUrl,File file, Map<String,String> requestParams , String fileKey, String fileType, boolean isRemoveFileKey) throws Exception {
        String responseText = "";
        if (TextUtils.isEmpty(requestUrl) || file == null || requestParams == null){
            return "param is empty";
        }
        if (!requestParams.containsKey("device_id")) {
            requestParams.put("device_id", Constant.deviceID);
        }
        if (!requestParams.containsKey("game_id")) {
            requestParams.put("game_id", String.valueOf(Constant.gameID));
        }
        requestParams.put("sdk_version", "2.261104.1");
        requestParams.put("package_name", Constant.packageName);
        requestParams.put("player_id", Constant.currentPlayerID);
        requestParams.put(fileKey, file.getName());
        String nowTime = XinydNetwork.getmicTime();
        // rkey is derived from the same nowTime that is sent as rtime, so the two values must stay
        // paired.
        String reqkey = XinydEncrypt.getHttpRKey(nowTime);
        requestParams.put("rtime", nowTime);
        requestParams.put("rkey", reqkey);
        // Builds the signing string: keys in natural String order, joined as k=v&k=v, URL-encoded
        // and then decoded back to raw text, then MD5-hashed. For example, {b=2, a=x y} encodes to
        // "a=x+y&b=2" and decodes to "a=x y&b=2".
        ArrayList<BasicNameValuePair> signatureList = new ArrayList<>();
        // Sorting the Object[] relies on every key being a String, so they compare in natural
        // order.
        Object[] keys = requestParams.keySet().toArray();
        Arrays.sort(keys);
        for (Object k : keys) {
            signatureList.add(new BasicNameValuePair(String.valueOf(k), requestParams.get(k)));
        }

        String sortString = URLDecoder.decode(URLEncodedUtils.format(signatureList, "utf-8"));

        String sign = XinydUtils.md5(sortString);
        // sign is added after hashing, so it is not part of its own input. A sign entry supplied
        // by the caller would be hashed and then replaced.
        requestParams.put("sign",sign);
        
        if (isRemoveFileKey) {
            // Removal happens after signing, so the signed string still includes fileKey=file name
            // while the text parts no longer do.
            requestParams.remove(fileKey);
        }
        // A random UUID serves as the boundary, so it is very unlikely to appear inside a field
        // value or the file bytes.
        String BOUNDARY = UUID.randomUUID().toString();

        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            StringBuffer sb = new StringBuffer();
            // Each remaining entry becomes one text part: a boundary line, a Content-Disposition
            // header with the name, a blank line, then the value and CRLF. Keys and values are not
            // escaped, and a null value is appended as the text null.
            for (String key : requestParams.keySet()) {
                sb.append("--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n");
                sb.append("\r\n");
                sb.append(requestParams.get(key)).append("\r\n");
            }

            // 准备文件数据
            sb.append("--").append(BOUNDARY).append("\r\n");
            // The file part header comes last in the buffer, so fileDataBytes holds everything
            // that precedes the raw file bytes.
            sb.append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"\r\n");
            sb.append("Content-Type: ").append(fileType).append("\r\n");
            sb.append("\r\n");
            byte[] fileDataBytes = sb.toString().getBytes("UTF-8");

            // 结束标记
            byte[] endDataBytes = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");

            // 计算请求长度
            long contentLength = fileDataBytes.length + file.length() + endDataBytes.length;

            // 创建和设置 HttpURLConnection
            URL url = new URL(requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
            connection.setDoOutput(true);

            // 写入请求数据
            outputStream = connection.getOutputStream();
            inputStream = new FileInputStream(file);
            outputStream.write(fileDataBytes);

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            // The closing bytes begin with CRLF, which ends the file body before the final
            // "--boundary--" line.
            outputStream.write(endDataBytes);
            inputStream.close();
            outputStream.close();

            // 读取响应
            responseText = XinydNetwork.readInputStream(connection.getInputStream());
            XinydUtils.logD("uploadFile path: " + requestUrl + ", response:" + responseText);
        } catch (Exception e) {
            XinydUtils.logE(e);
        } finally {
            // On success the streams are already closed here; closing them again covers the path
            // where an exception skipped those calls.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return responseText;
    }
    
    public static boolean canFindArticleInLocal(String key) {
        // Uses the same Article/<key>.txt path as cacheDocumentContent and getContentFromFiles.
        File file = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "Article", key + ".txt");
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * get local file
     * @param context The context used to locate the app's files directory
     * @param type The type of external files directory; the internal files directory is used when it is unavailable
     * @param dirName The sub folder, created if missing
     * @param FileName The name of the file inside the sub folder
     */
    public static File getLocalFile(Context context, String type, String dirName, String FileName) {
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // directory is used in that case.
        File dirFile = context.getExternalFilesDir(type);
        if (dirFile == null) {
            XinydUtils.logD("dirFile: " + dirFile);
            dirFile = context.getFilesDir();
        }

        String dirPath = "";
        if(dirFile != null)
            dirPath = dirFile.getAbsolutePath();

        // Returns null only when neither directory resolves. The File is returned without checking
        // that it or its folder exists, since the result of mkdirs is ignored.
        if (!TextUtils.isEmpty(dirPath)) {
            dirPath = dirPath + "/" + dirName;

            File dirFile1 = new File(dirPath);
            if (!dirFile1.exists()) {
                dirFile1.mkdirs();
            }

            try {
                File file = new File(dirPath + "/" + FileName);
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * get local file from the current activity
     * @param type The type of external files directory; the internal files directory is used when it is unavailable
     * @param dirName The sub folder, created if missing
     * @param FileName The name of the file inside the sub folder
     */
    public static File getLocalFile(String type, String dirName, String FileName) {
        // Relies on Constant.activity being set; this overload resolves every Downloads-based path
        // in this class.
        return getLocalFile(Constant.activity, type, dirName, FileName);
    }

    /**
     * Starts with the internal files directory when inChinaAddAppPath is true, otherwise null.
     * Below API 29, with storage mounted and WRITE_EXTERNAL_STORAGE granted, the shared storage
     * root replaces it. Examples: API 30 with the flag true gives the internal files dir; API 28
     * with the permission gives the storage root; API 30 with the flag false gives null.
     */
    public static String getExternalStoragePath(boolean inChinaAddAppPath) {
        String path = null;
        if (inChinaAddAppPath) {
            path = Constant.activity.getFilesDir().getAbsolutePath();
        }
        boolean hasPermission = false;
        // From API 29 on this block is skipped, so the shared storage root is never returned
        // there.
        if (Build.VERSION.SDK_INT < 29) {
            // 判断扩展卡是否存在
            boolean ex = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (ex) {
                hasPermission = XinydPermission.selfPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
        if (hasPermission) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            path = sdcardDir.getPath();
        }
        return path;
    }

    /**
     * 读取手机储存中的文件，路径相对于getExternalStoragePath(true)
     * @param fileName（文件名称在安卓中带有路径信息，如 ../xxx.txt）
     */
    public static String readSdcardFile(String fileName){
        String path = getExternalStoragePath(true);
        if(path == null){
            return "";
        }
        // Makes the name relative to the base path: "a/b.txt" becomes base + "/a/b.txt".
        if (!fileName.startsWith("/")) {
            fileName = "/" + fileName;
        }
        path = path + fileName;
        XinydUtils.logD("readFile:" + path);
        File file = new File(path);
        // Only a regular file is read; a missing path or a directory yields "", the same as a
        // missing base path.
        if (file.isFile()) {
            return readContentFromFile(file);
        }
        return "";
    }

    public static boolean writeSdcardFile(String content, String fileName) {
        String path = getExternalStoragePath(true);
        if (path == null) {
            return false;
        }
        if (!fileName.startsWith("/")) {
            fileName = "/" + fileName;
        }
        path = path + fileName;
        XinydUtils.logD("writeFile:" + path);
        File file = new File(path);
        // Creates missing parent folders so nested names such as "x/y/z.txt" can be written.
        file.getParentFile().mkdirs();
        return writeContentToFileChecked(file, content);
    }

    /**
     * try-with-resources closes the writer before the method returns. If close throws, the catch
     * runs and false is returned, so true means both the write and the close succeeded.
     */
    private static boolean writeContentToFileChecked(File file, String content) {
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write(content);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public static boolean deleteSdcardFile(String fileName) {
        String path = getExternalStoragePath(true);
        if (path == null) {
            return false;
        }
        if (!fileName.startsWith("/")) {
            fileName = "/" + fileName;
        }
        path = path + fileName;
        XinydUtils.logD("deleteFile:" + path);
        File file = new File(path);
        // File.delete returns false for a missing file or a non-empty directory.
        return file.delete();
    }

    /**
     * 缓存文本内容到本地
     * @param key 文件名（不含后缀）
     * @param content 文本内容
     */
    public static void cacheDocumentContent(String key, String content) {
        try {
            // 获取本地文件路径
            File file = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "Article", key + ".txt");
            XinydUtils.logD("write article in local path:" + file.getAbsolutePath());
            // Deleting first means a failed write leaves no cached article rather than stale
            // content.
            if (file.exists())
                file.delete();
            XinydFileUtils.writeContentToFile(file, content, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getContentFromFiles(String key) {
        try {
            // 获取本地文件路径
            File file = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "Article", key + ".txt");
            XinydUtils.logD("write article in local path:" + file.getAbsolutePath());
            if (file.exists())
                return XinydFileUtils.readContentFromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 把本地图片路径转化成本地内容的uri
     */
    public static Uri getImageContentUriFromInternal(File imageFile) {
        // Looks up an internal MediaStore image row whose DATA column equals the absolute path.
        String imagePath = imageFile.getAbsolutePath();
        Cursor cursor = Constant.activity.getContentResolver().query(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?",
                new String[]{imagePath}, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/internal/images/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (imageFile.exists()) {
                    // With no matching row but an existing file, a new row holding only the path
                    // is inserted, and the insert result is returned as the URI.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, imagePath);
                    return Constant.activity.getContentResolver().insert(
                            MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取本地保存的appsflyer deeplink的value值
     */
    public static String getAppsFlyerDeeplinkValue() {
        try {
            File file = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "appsflyer","deeplink_value.txt");
            // A missing deeplink file returns "", because readContentFromFile swallows
            // FileNotFoundException.
            String deeplinkValue = readContentFromFile(file);
            return deeplinkValue;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 保存或更新appsflyer deeplink的 value值
     * @param value
     */
    public static void saveOrUpdateAppsFlyerDeeplinkValue(String value) {
        try {
            File file = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "appsflyer","deeplink_value.txt");
            // isAppend is false, so each save replaces the previous deeplink value.
            writeContentToFile(file, value, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存玩家id
     * @param playerID
     */
    public static void savePlayerIDToFile(String playerID) {
        XinydUtils.logD("savePlayerIDToFile");
        saveValueToFile("player", "player_id", playerID);
    }

    public static void setPlayerInfo(String playerID, String nickname, String accountID) {

        // Constant fields change at once; the player id is always written to file, even when
        // empty.
        Constant.currentPlayerID = playerID;
        Constant.playerName = nickname;
        Constant.displayPlayerID = accountID;
        savePlayerIDToFile(playerID);
        // An empty nickname or account id leaves the previously stored preference untouched, so
        // initPlayerInfo would restore that old value on the next launch.
        if (!TextUtils.isEmpty(nickname)) {
            XinydSharedPreferencesUtils.saveStringValue("player_name", nickname);
        }
        if (!TextUtils.isEmpty(accountID)) {
            XinydSharedPreferencesUtils.saveStringValue("display_player_id", accountID);
        }
    }

    /**
     * 从文件中获取玩家id
     */
    public static String getPlayerIDFromFile() {
        XinydUtils.logD("getPlayerIDFromFile");
        return getLocalValue("player","player_id");
    }

    /**
     * 保存内容到本地（key,value）
     * @param dirName 存放的文件夹名称，例如 player
     * @param type 文件名称 例如 player_id
     * @param content 存放的字符串，例如 123456
     */
    public static void saveValueToFile(String dirName, String type, String content) {
        try {
            // The path is <Downloads files dir>/<dirName>/<type> with no extension. For example,
            // ("player", "player_id", "123456") writes 123456 to player/player_id.
            File file = getLocalFile(Environment.DIRECTORY_DOWNLOADS, dirName, type);
            if (!file.exists()) {
                file.createNewFile();
            }
            writeContentToFile(file, content, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地文件的内容
     * @param dirName 存放的文件夹名称，例如 player
     * @param type 文件名称 例如 player_id
     */
    public static String getLocalValue(String dirName, String type) {
        try {
            File file = getLocalFile(Environment.DIRECTORY_DOWNLOADS, dirName, type);
            // A missing file gives "", so callers need not check for null.
            if (file.exists()) {
                return readContentFromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 初始化玩家信息
     */
    public static void initPlayerInfo() {
        // Restores player state from the file and preferences, turning missing or empty values
        // into "". After this call the three Constant fields never hold null, so uploadFile sends
        // player_id as "" rather than null.
        String userIDFromFile = getPlayerIDFromFile();
        if (!TextUtils.isEmpty(userIDFromFile)) {
            Constant.currentPlayerID = userIDFromFile;
        } else {
            Constant.currentPlayerID = "";
        }
        String accountID = XinydSharedPreferencesUtils.getStringValue("display_player_id");
        if (!TextUtils.isEmpty(accountID)) {
            Constant.displayPlayerID = accountID;
        } else {
            Constant.displayPlayerID = "";
        }
        String userName = XinydSharedPreferencesUtils.getStringValue("player_name");
        if (!TextUtils.isEmpty(userName)) {
            Constant.playerName = userName;
        } else {
            Constant.playerName = "";
        }
    }

    /**
     * get external file path, falling back to the internal files directory
     * @param context
     */
    public static String getExternalFilePath(Context context) {
        // Resolves the same base directory that getLocalFile uses for the Downloads type, without
        // any sub folder.
        File dirFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dirFile == null) {
            dirFile=context.getFilesDir();
        }
        return dirFile.getAbsolutePath();
    }

}
