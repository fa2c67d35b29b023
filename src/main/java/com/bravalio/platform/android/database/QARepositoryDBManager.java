/*
 * Caches question entries in the qa_repository table, one row per qa_id, each tagged with the
 * current Constant.language. insertOrUpdateQARepository chooses between update and insert by first
 * calling selectQARepositoryById. searchQuestionListByWord reads back only rows in the current
 * language whose question contains a word. The question column is spelled quesiton in every query
 * here, so any rename must change all reads and writes together.
 */
package com.bravalio.platform.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.database.model.QARepository;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public class QARepositoryDBManager {
    public static final String TABLE_NAME = "qa_repository";

    /**
     * A null entry only logs. Otherwise lang is always written with the current Constant.language,
     * so updating an existing entry also re-tags it with that language.
     */
    public static void insertOrUpdateQARepository(Context context, QARepository qaRepository) {
        if (qaRepository == null) {
            XinydUtils.logD("insert user error: user is null");
        } else {
            XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
            QARepository oldQARepository = selectQARepositoryById(context, qaRepository.getQaId());
            ContentValues contentValues = new ContentValues();
            contentValues.put("lang", Constant.language);
            contentValues.put("quesiton", qaRepository.getQuestion());
            // qa_id is added only on insert, because on update it is already the match key in the
            // where clause.
            if (oldQARepository != null) {
                xinydDBManager.update(context, TABLE_NAME, contentValues, "qa_id=?", new String[]{String.valueOf(qaRepository.getQaId())});
            } else {
                contentValues.put("qa_id", qaRepository.getQaId());
                xinydDBManager.insert(context, TABLE_NAME, contentValues);
            }
        }
    }

    /**
     * Reads only qa_id and the question from the first matching row, leaving lang unread. It
     * returns null when no row matches.
     */
    public static QARepository selectQARepositoryById(Context context, int qaId) {
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        Cursor cursor = xinydDBManager.select(TABLE_NAME, null, "qa_id=?", new String[]{String.valueOf(qaId)}, null);
        if (cursor != null && cursor.moveToFirst()) {
            QARepository qaRepository = new QARepository();
            qaRepository.setQaId(cursor.getInt(cursor.getColumnIndex("qa_id")));
            qaRepository.setQuestion(cursor.getString(cursor.getColumnIndex("quesiton")));
            cursor.close();
            return qaRepository;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Returns rows of every language, unlike the search below.
     */
    public static LinkedList<QARepository> getAllData(Context context) {
        LinkedList<QARepository> qaRepositoryList = new LinkedList<>();
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        Cursor cursor = xinydDBManager.select(TABLE_NAME, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                QARepository qaRepository = new QARepository();
                qaRepository.setQaId(cursor.getInt(cursor.getColumnIndex("qa_id")));
                qaRepository.setQuestion(cursor.getString(cursor.getColumnIndex("quesiton")));
                qaRepositoryList.add(qaRepository);
            }

            cursor.close();
        }

        return qaRepositoryList;
    }

    public static void deleteQARepository(Context context, int qaId) {
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        xinydDBManager.delete(context, TABLE_NAME, "qa_id=?", new String[]{String.valueOf(qaId)});
    }

    /**
     * Logs every row at debug level, with each column value followed by a separator.
     */
    public static void showTable(Context context) {
        XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
        Cursor cursor = xinydDBManager.select("qa_repository", null, null, null, null);
        XinydUtils.logD("____打印表 qa_repository 内容_______");
        XinydUtils.logD("qa_id | quesiton");

        while (cursor.moveToNext()) {
            int columnCount = cursor.getColumnCount();
            String result = "";

            for (int i = 0; i < columnCount; ++i) {
                result = result + cursor.getString(i) + "|";
            }

            XinydUtils.logD(result);
        }

        cursor.close();
        XinydUtils.logD("____打印表 qa_repository 结束_______");
    }

    /**
     * Returns null, not an empty list, when the context is null or the word is empty. The word is
     * wrapped in % for LIKE, so any % or _ inside it also acts as a wildcard.
     */
    public static ArrayList<QARepository> searchQuestionListByWord(Context context, String word, int maxNum) {
        if (context != null && !TextUtils.isEmpty(word)) {
            ArrayList<QARepository> qaRepositoryList = new ArrayList<>();
            XinydDBManager xinydDBManager = XinydDBManager.getInstance(context);
            Cursor cursor = xinydDBManager.select(TABLE_NAME, null, "lang=? AND quesiton like ?", new String[]{Constant.language, "%" + word + "%"}, null);
            if (cursor != null) {
                int count;
                // moveToNext runs before the count test. With maxNum 2 and five matches, the loop
                // adds two rows and stops. A maxNum of 0 or less gives an empty list.
                for (count = 0; cursor.moveToNext() && count < maxNum; ++count) {
                    QARepository qaRepository = new QARepository();
                    qaRepository.setQaId(cursor.getInt(cursor.getColumnIndex("qa_id")));
                    qaRepository.setQuestion(cursor.getString(cursor.getColumnIndex("quesiton")));
                    qaRepositoryList.add(qaRepository);
                }

                cursor.close();
            }

            return qaRepositoryList;
        } else {
            return null;
        }
    }
}
