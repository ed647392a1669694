/*
 * Static lookup tables of UI strings, keyed by a locale name and then by a text key, filled once
 * when the class loads.
 */
package com.bravalio.platform.android.chatsystemlite;

import java.util.HashMap;

public class ChatTranslation {

    /**
     * The outer keys are "zh_TW", "en_EN", "fr_FR" and "de_DE"; HashMap.get returns null for a
     * locale or key not present.
     */
    public static final HashMap<String, HashMap<String, String>> messages = new HashMap<>();

    static {
        // A new inner map is made for each locale; reusing one would make all locales share and
        // overwrite the same entries.
        HashMap<String, String> temp = new HashMap<>();
        // zh_TW has 24 keys, covering channel texts, send limits, copy and reply, image and
        // sticker labels and guild posts.
        temp.put("channel_title", "聯絡人");
        temp.put("at_me", "有人@我");
        temp.put("unread_tip", "未讀訊息");
        temp.put("typing", "正在輸入中……");
        temp.put("null_channel", "目前無最近私人訊息");
        temp.put("placeholder", "輸入訊息開始聊天");
        temp.put("default_emojis", "常用貼圖");
        temp.put("report", "檢舉");
        temp.put("copy", "複製");
        temp.put("reply", "回復");
        temp.put("copy_success", "複製成功");
        temp.put("no_bang_list_tip", "您未加入幫會，暫時無法使用幫會聊天頻道");
        temp.put("private_list_tip", "此處會顯示最近的私人對話訊息");
        temp.put("send_length_limit", "超出行數限制");
        temp.put("send_time_limit", "發送速度過快");
        temp.put("send_empty_limit", "聊天資訊為空，無法發送");
        temp.put("send_image_tip", "點擊縮略圖發送選中的圖片");
        temp.put("sticker_content", "[動畫表情]");
        temp.put("image_content", "[圖片]");
        temp.put("ban_copy", "該訊息不支持複製");
        temp.put("post_publish", "發布");
        temp.put("guild_post", "公會公告");
        temp.put("guild_chat", "公會聊天");
        temp.put("reply_tips_1", "引用的訊息已無法查看");
        messages.put("zh_TW", temp);

        temp = new HashMap<>();
        // en_EN has the same 24 keys as zh_TW plus 8 more after the comment below, 32 in all.
        temp.put("channel_title", "Contacts");
        temp.put("at_me", "You were tagged");
        temp.put("unread_tip", "new messages");
        temp.put("typing", "Typing…");
        temp.put("null_channel", "You have no Private Messages.");
        temp.put("placeholder", "Enter a message to start chatting!");
        temp.put("default_emojis", "Common Emojis");
        temp.put("report", "Report");
        temp.put("copy", "Copy");
        temp.put("reply", "Reply");
        temp.put("copy_success", "Copied!");
        temp.put("no_bang_list_tip", "You haven't joined a Guild, so you can't use the Guild Chat right now!");
        temp.put("private_list_tip", "The most recent messages will be displayed here.");
        temp.put("send_length_limit", "The limit has been exceeded!");
        temp.put("send_time_limit", "Don't be a chatterbox! You're sending too many messages too frequently!");
        temp.put("send_empty_limit", "You haven't written anything!");
        temp.put("send_image_tip", "Send photo:\"");
        temp.put("sticker_content", "[Sticker]");
        temp.put("image_content", "[Image]");
        temp.put("ban_copy", "Unable to copy");
        temp.put("post_publish", "Publish");
        temp.put("guild_post", "Announcement");
        temp.put("guild_chat", "Guild Chat");
        temp.put("reply_tips_1", "The quoted message can no longer be viewed.");
        // The customer-service chat's own texts.
        temp.put("confirm", "OK");
        temp.put("gm_solved", "Solved");
        temp.put("gm_unsolved", "Unsolved");
        temp.put("picture", "[Picture]");
        temp.put("send_muted", "You are muted and cannot send messages.");
        temp.put("download_success", "Saved to your album.");
        temp.put("download_img_dialog_content", "Save this picture to your album?");
        temp.put("mafia_dialog_title", "Notice");
        messages.put("en_EN", temp);

        temp = new HashMap<>();
        // fr_FR has 20 keys: it adds channel_city, channel_team, channel_other, click_to_view and
        // goto, which zh_TW and en_EN lack.
        temp.put("channel_city", "Ville");
        temp.put("channel_team", "Faction");
        // fr_FR and de_DE have no reply, send_image_tip, sticker_content, image_content, ban_copy,
        // post_publish, guild_post, guild_chat or reply_tips_1 entries.
        temp.put("channel_other", "Individuel");
        temp.put("channel_title", "Contacts");
        temp.put("at_me", "Quelqu'un m'a @");
        temp.put("unread_tip", "Non lu");
        temp.put("typing", "Est en train d'écrire...");
        temp.put("null_channel", "Vous n'avez pas de message privé.");
        temp.put("placeholder", "Entrez un message pour discuter !");
        temp.put("default_emojis", "Emoji Fréquente");
        temp.put("click_to_view", "Appuyez pour voir");
        temp.put("report", "Signaler");
        temp.put("copy", "Copier");
        temp.put("copy_success", "Copié !");
        temp.put("goto", "Aller à");
        temp.put("no_bang_list_tip", "Vous n'avez pas rejoint de faction, vous ne pouvez pas utiliser le Chat de la Faction.");
        temp.put("private_list_tip", "Le message le plus récent sera affiché ici.");
        temp.put("send_length_limit", "La limite a été dépassée !");
        temp.put("send_time_limit", "Vous envoyez des messages trop fréquemment !");
        temp.put("send_empty_limit", "Vous n'avez pas rien écrit !");
        messages.put("fr_FR", temp);

        temp = new HashMap<>();
        // de_DE has the same 20 keys as fr_FR.
        temp.put("channel_city", "Stadt");
        temp.put("channel_team", "Clan");
        temp.put("channel_other", "Individuell");
        temp.put("channel_title", "Kontakte");
        temp.put("at_me", "Jemand hat mich erwähnt");
        temp.put("unread_tip", "Nicht gelesen");
        temp.put("typing", "Tippt…");
        temp.put("null_channel", "Du hast keine privaten Nachrichten.");
        temp.put("placeholder", "Nachricht eingeben um einen Chat zu starten");
        temp.put("default_emojis", "Gemeine Emojis");
        temp.put("click_to_view", "Klicke um anzusehen");
        temp.put("report", "Melden");
        temp.put("copy", "Kopieren");
        temp.put("copy_success", "Erfolgreich kopiert");
        temp.put("goto", "Gehe zu");
        temp.put("no_bang_list_tip", "Du bist Clanlos und kannst den Clan Chat nicht benutzen.");
        temp.put("private_list_tip", "Hier werden die neuesten Nachrichten angezeigt.");
        temp.put("send_length_limit", "Das Limit wurde überschritten");
        temp.put("send_time_limit", "Du schickst die Nachrichten zu schnell ab!");
        temp.put("send_empty_limit", "Du hast nichts geschrieben!");
        messages.put("de_DE", temp);
    }

}
