/*
 * Holds one process-wide LiveData that carries the chat header's refresh status as an Integer.
 */
package com.bravalio.platform.android.chatsystemlite.model;

import com.bravalio.platform.android.chatsystemlite.utils.livedata.LiveData;

public class ChatViewModel {
    //状态
    public static LiveData<Integer> headerRefreshStatus = new LiveData<>();

}
