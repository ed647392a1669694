package com.bravalio.platform.android.gmchatnew.model.message;

import com.bravalio.platform.android.database.model.QARepository;

import java.util.List;

import org.json.JSONObject;

/**
 * The options of a storyline or Q&A message. Null input leaves the list null, which hides the
 * option view.
 */
public class StorylineMessage {

    private List<QARepository> qaLists;

    public StorylineMessage(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        qaLists = QARepository.parseJson(jsonObject.optJSONArray("qa_list"));
    }

    public List<QARepository> getQaLists() {
        return qaLists;
    }
}
