package com.bravalio.platform.android.gmchatnew.utils;

import android.text.TextUtils;

import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.database.model.QARepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The FAQ list of the player's game, fetched once per chat open and searched locally while the
 * player types.
 */
public class QARepositoryUtils {

    private static ArrayList<QARepository> qaList = new ArrayList<>();

    public static void initQARepository() {
        NetWorkRequestUtils.execute(new Runnable() {
            @Override
            public void run() {
                CommonResult result = NetWorkRequestUtils.request("gm_chat/get_qa_list", new HashMap<String, String>());
                if (result.isSuccess() && result.getData() != null) {
                    qaList = QARepository.parseJson(result.getData().optJSONArray("qa_list"));
                }
            }
        });
    }

    /**
     * Questions containing the keyword, ignoring case, in list order; at most maxResult of them.
     */
    public static ArrayList<QARepository> searchQaListByKeyword(String keyword, int maxResult) {
        ArrayList<QARepository> found = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        if (TextUtils.isEmpty(key)) {
            return found;
        }
        for (QARepository qa : qaList) {
            if (found.size() >= maxResult) {
                break;
            }
            if (qa.getQuestion() != null && qa.getQuestion().toLowerCase(Locale.ROOT).contains(key)) {
                found.add(qa);
            }
        }
        return found;
    }
}
