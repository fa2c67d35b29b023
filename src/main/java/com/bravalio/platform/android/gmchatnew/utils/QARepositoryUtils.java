package com.bravalio.platform.android.gmchatnew.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.QARepositoryDBManager;
import com.bravalio.platform.android.database.model.QARepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The local FAQ table of the customer-service chat: synced by version with the server, searched
 * while the player types.
 */
public class QARepositoryUtils {
    private static final String SP_NAME = "xinyd_gm_qa";

    private static String versionKey() {
        return "version_" + Constant.language;
    }

    /** Asks the server for the entries changed since the stored version. */
    public static void initQARepository() {
        SharedPreferences sp = Constant.activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        NetWorkRequestUtils.getQaRepository(sp.getInt(versionKey(), 0));
    }

    /** Applies the server's additions and deletions, then stores its version. */
    public static void updateRepository(int version, List<QARepository> addList, List<QARepository> deleteList) {
        for (QARepository qa : addList) {
            QARepositoryDBManager.insertOrUpdateQARepository(Constant.activity, qa);
        }
        for (QARepository qa : deleteList) {
            QARepositoryDBManager.deleteQARepository(Constant.activity, qa.getQaId());
        }
        Constant.activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(versionKey(), version).apply();
    }

    public static ArrayList<QARepository> searchQaListByKeyword(String keyword, int max) {
        return QARepositoryDBManager.searchQuestionListByWord(Constant.activity, keyword, max);
    }
}
