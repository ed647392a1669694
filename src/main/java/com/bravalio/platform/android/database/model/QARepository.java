/*
 * Holds one question with its numeric id, and builds a list of these from a JSON array of objects.
 */
package com.bravalio.platform.android.database.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QARepository {
    /**
     * Package-private, so other classes in this package can read and set these directly.
     */
    int qaId;
    String question;

    public QARepository(){

    }
    public QARepository(int qaId, String question) {
        this.qaId = qaId;
        this.question = question;
    }

    /**
     * A null array gives an empty list. Missing keys fall back to the org.json defaults, 0 for
     * qa_id and "" for question; e.g. [{"qa_id":7,"question":"Why?"}] yields one entry with id 7
     * and question "Why?".
     */
    public static ArrayList<QARepository> parseJson(JSONArray json) {
        ArrayList<QARepository> list = new ArrayList<QARepository>();

        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.optJSONObject(i);
                int qaId = obj.optInt("qa_id");
                String question = obj.optString("question");

                QARepository qaRepository = new QARepository(qaId, question);

                list.add(qaRepository);
            }
        }

        return list;
    }

    public int getQaId() {
        return qaId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQaId(int qaId) {
        this.qaId = qaId;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
