package com.bravalio.platform.android.config;

import java.util.HashMap;

/**
 * The SDK's UI texts: language tag (Constant.language) -> key -> text. XinydUtils.getMessage
 * falls back to "en_EN" for a key that a language lacks.
 */
public class XinydMessages {

    public static final HashMap<String, HashMap<String, String>> messages = new HashMap<>();

    private static void put(String language, String... pairs) {
        HashMap<String, String> texts = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            texts.put(pairs[i], pairs[i + 1]);
        }
        messages.put(language, texts);
    }

    static {
        put("en_EN",
                "unknown_error", "Unknown error, please try again later.",
                "current_user_is_null", "Please log in first.",
                "loading", "Loading…",
                "accept", "Accept",
                "confirm", "Confirm",
                "terms_of_service", "Terms of Service",
                "privacy_policy", "Privacy Policy",
                "cut_cancel", "Cancel",
                "cut_rotate", "Rotate",
                "cut_save", "Save",
                "download_complete", "Download complete",
                "fb_user_id_is_null", "Facebook user ID is empty.",
                "google_play_connect_failed", "Could not connect to Google Play.",
                "upload_image", "Upload image",
                "original_image", "Original image",
                "send_image", "Send",
                "grand_upload_msg", "The image was too large and has been compressed before sending.",
                "grand_upload_msg_to_photo_wall", "The image was too large and has been compressed before uploading to the photo wall.",
                "upload_msg", "The image is too large to upload.",
                "upload_image_size_limit", "The image is too large. Uncheck \"Original image\" and try again.",
                "web_pay_activity_title", "Payment");
        put("zh_TW",
                "unknown_error", "未知錯誤，請稍後再試。",
                "current_user_is_null", "請先登入。",
                "loading", "載入中…",
                "accept", "接受",
                "confirm", "確定",
                "terms_of_service", "服務條款",
                "privacy_policy", "隱私政策",
                "cut_cancel", "取消",
                "cut_rotate", "旋轉",
                "cut_save", "儲存",
                "download_complete", "下載完成",
                "fb_user_id_is_null", "Facebook 用戶 ID 為空。",
                "google_play_connect_failed", "無法連線至 Google Play。",
                "upload_image", "上傳圖片",
                "original_image", "原圖",
                "send_image", "發送",
                "grand_upload_msg", "圖片過大，已壓縮後發送。",
                "grand_upload_msg_to_photo_wall", "圖片過大，已壓縮後上傳至照片牆。",
                "upload_msg", "圖片過大，無法上傳。",
                "upload_image_size_limit", "圖片過大，請取消勾選「原圖」後再試。",
                "web_pay_activity_title", "支付");
        put("fr_FR",
                "unknown_error", "Erreur inconnue, veuillez réessayer plus tard.",
                "current_user_is_null", "Veuillez d'abord vous connecter.",
                "loading", "Chargement…",
                "accept", "Accepter",
                "confirm", "Confirmer",
                "terms_of_service", "Conditions d'utilisation",
                "privacy_policy", "Politique de confidentialité",
                "cut_cancel", "Annuler",
                "cut_rotate", "Pivoter",
                "cut_save", "Enregistrer",
                "download_complete", "Téléchargement terminé",
                "fb_user_id_is_null", "L'identifiant Facebook est vide.",
                "google_play_connect_failed", "Impossible de se connecter à Google Play.",
                "upload_image", "Envoyer une image",
                "original_image", "Image originale",
                "send_image", "Envoyer",
                "grand_upload_msg", "L'image était trop grande et a été compressée avant l'envoi.",
                "grand_upload_msg_to_photo_wall", "L'image était trop grande et a été compressée avant d'être publiée sur le mur de photos.",
                "upload_msg", "L'image est trop grande pour être envoyée.",
                "upload_image_size_limit", "L'image est trop grande. Décochez « Image originale » et réessayez.",
                "web_pay_activity_title", "Paiement");
        put("de_DE",
                "unknown_error", "Unbekannter Fehler, bitte versuche es später erneut.",
                "current_user_is_null", "Bitte melde dich zuerst an.",
                "loading", "Wird geladen…",
                "accept", "Akzeptieren",
                "confirm", "Bestätigen",
                "terms_of_service", "Nutzungsbedingungen",
                "privacy_policy", "Datenschutzerklärung",
                "cut_cancel", "Abbrechen",
                "cut_rotate", "Drehen",
                "cut_save", "Speichern",
                "download_complete", "Download abgeschlossen",
                "fb_user_id_is_null", "Die Facebook-Benutzer-ID ist leer.",
                "google_play_connect_failed", "Verbindung zu Google Play fehlgeschlagen.",
                "upload_image", "Bild hochladen",
                "original_image", "Originalbild",
                "send_image", "Senden",
                "grand_upload_msg", "Das Bild war zu groß und wurde vor dem Senden komprimiert.",
                "grand_upload_msg_to_photo_wall", "Das Bild war zu groß und wurde vor dem Hochladen auf die Fotowand komprimiert.",
                "upload_msg", "Das Bild ist zu groß zum Hochladen.",
                "upload_image_size_limit", "Das Bild ist zu groß. Entferne das Häkchen bei „Originalbild“ und versuche es erneut.",
                "web_pay_activity_title", "Bezahlung");
        put("ar_SA",
                "unknown_error", "خطأ غير معروف، يرجى المحاولة لاحقًا.",
                "current_user_is_null", "يرجى تسجيل الدخول أولًا.",
                "loading", "جارٍ التحميل…",
                "accept", "موافق",
                "confirm", "تأكيد",
                "terms_of_service", "شروط الخدمة",
                "privacy_policy", "سياسة الخصوصية",
                "cut_cancel", "إلغاء",
                "cut_rotate", "تدوير",
                "cut_save", "حفظ",
                "download_complete", "اكتمل التنزيل",
                "fb_user_id_is_null", "معرّف مستخدم فيسبوك فارغ.",
                "google_play_connect_failed", "تعذّر الاتصال بـ Google Play.",
                "upload_image", "رفع صورة",
                "original_image", "الصورة الأصلية",
                "send_image", "إرسال",
                "grand_upload_msg", "كانت الصورة كبيرة جدًا وتم ضغطها قبل الإرسال.",
                "grand_upload_msg_to_photo_wall", "كانت الصورة كبيرة جدًا وتم ضغطها قبل رفعها إلى جدار الصور.",
                "upload_msg", "الصورة كبيرة جدًا ولا يمكن رفعها.",
                "upload_image_size_limit", "الصورة كبيرة جدًا. ألغِ تحديد \"الصورة الأصلية\" وحاول مرة أخرى.",
                "web_pay_activity_title", "الدفع");
    }
}
