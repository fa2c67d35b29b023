/*
 * Holds one FAQ item, an id and question text, and builds a list of them from the server's JSON
 * array. parseJson is the only builder and fills each item through its setters.
 */
package com.bravalio.platform.android.database.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One FAQ entry of the customer-service chat (table qa_repository).
 */
public class QARepository {

    private int qaId;
    private String question = "";

    public QARepository() {

    }

    public int getQaId() {
        return qaId;
    }

    public void setQaId(int qaId) {
        this.qaId = qaId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Entries of the server's QA lists: {"qa_id": 12, "question": "..."}. A null array gives an
     * empty list.
     */
    public static List<QARepository> parseJson(JSONArray array) {
        List<QARepository> list = new ArrayList<>();
        // The null check sits in the loop condition, so a null array simply skips the loop.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped. For example,
            // [{"qa_id":12,"question":"Hi"},"x"] gives a single item.
            if (item == null) {
                continue;
            }
            QARepository qaRepository = new QARepository();
            // A missing "qa_id" gives 0.
            qaRepository.setQaId(item.optInt("qa_id"));
            qaRepository.setQuestion(item.optString("question", ""));
            list.add(qaRepository);
        }
        return list;
    }
}
