/*
 * Builds, once when the class is first initialized, a two-level lookup of chat interface text: the
 * outer map goes from a locale code such as "zh_TW" or "ar_SA" to an inner map, and each inner map
 * goes from a message key such as "copy_success" to the text shown for that locale. The static
 * block fills twelve locale tables one after another, each in a local variable, and registers each
 * one under its code before starting the next. Callers read the data through the public field by
 * chaining two get calls. Nothing here picks a fallback locale or default text, so a missing
 * locale or key gives the caller null. Each table fills the same thirty-five keys in the same
 * order.
 */
package com.bravalio.platform.android.chatsystem;

import java.util.HashMap;

/**
 * The class has no instance state and no methods; all data lives in the static field, so an
 * instance gives nothing beyond the shared table.
 */
public class ChatTranslation {
    /**
     * Being final only fixes the reference to the outer map; both the outer and inner maps are
     * ordinary HashMaps, and this public field leaves them open to put and remove, with any change
     * seen by every reader. Lookups match strings exactly and are case-sensitive:
     * messages.get("en_EN") finds the English table, while messages.get("en_US") returns null, and
     * messages.get("fr_FR").get("Copy") also returns null because the key is "copy".
     */
    public static final HashMap<String, HashMap<String, String>> messages;

    static {
        // Must come first because every later messages.put writes into it, and it is the only
        // assignment the final field gets.
        messages = new HashMap<>();
        // Traditional Chinese table. Like every inner map, it is built completely in a local
        // variable and only becomes reachable through messages at the put that ends its group.
        HashMap<String, String> zh_TW = new HashMap<>();
        // Keys must stay the same in every table. A key added to only one table gives null in the
        // other eleven locales, because no lookup here falls back to another table.
        zh_TW.put("channel_city", "城市");
        zh_TW.put("channel_team", "幫會");
        zh_TW.put("channel_other", "個人");
        zh_TW.put("channel_title", "聯絡人");
        // Values are returned as stored, and none of the strings in this class holds a format
        // specifier such as %s or {0}. A caller that needs to show a name or count with one of
        // these texts has to join them itself.
        zh_TW.put("at_me", "有人@我");
        zh_TW.put("unread_tip", "有未讀訊息");
        // The trailing ellipsis takes different forms: two "…" characters here, three ASCII dots
        // in English, and a single "…" in German. Code that trims or detects a trailing ellipsis
        // cannot rely on any one form.
        zh_TW.put("typing", "正在輸入中……");
        zh_TW.put("null_channel", "目前無最近私人訊息");
        zh_TW.put("placeholder", "輸入訊息開始聊天");
        zh_TW.put("default_emojis", "常用貼圖");
        zh_TW.put("click_to_view", "點擊查看");
        zh_TW.put("report", "檢舉");
        zh_TW.put("copy", "複製");
        zh_TW.put("copy_success", "複製成功");
        zh_TW.put("goto", "前往");
        // Keys are the contract with callers. Renaming one means changing it in all twelve tables
        // and at every lookup; renaming it only here would make the Traditional Chinese lookup
        // return null.
        zh_TW.put("no_bang_list_tip", "您未加入幫會，暫時無法使用幫會聊天頻道");
        zh_TW.put("private_list_tip", "此處會顯示最近的私人對話訊息");
        zh_TW.put("send_length_limit", "超出行數限制");
        zh_TW.put("send_time_limit", "發送速度過快");
        zh_TW.put("send_empty_limit", "聊天資訊為空，無法發送");
        // The general mute text and the refund-related mute text are separate keys, so a caller
        // chooses between them by key and not by looking at the text.
        zh_TW.put("send_muted_limit", "您由於不當言行已被禁言，無法發送訊息");
        zh_TW.put("send_muted_refund_limit", "由於我們偵測到您的帳號先前申請了退款，且未完成補款，目前已被禁言，無法發送訊息");
        zh_TW.put("unread_tag", "以下為未讀訊息");
        zh_TW.put("reply", "回覆");
        zh_TW.put("download_success", "圖片儲存成功！");
        // The key carries the numeric suffix "_1", but no other reply_tips key exists in any
        // table, so a lookup with any other number returns null.
        zh_TW.put("reply_tips_1", "原訊息太過久遠，無法跳轉查看！");
        zh_TW.put("grand_chat_back_to_original", "回到原訊息");
        // This text stands in for an image message, and its brackets vary by locale: "[Image]" in
        // English, "【図】" in Japanese and "(Fotoğraf)" in Turkish. Code should not parse the
        // brackets to recognize it.
        zh_TW.put("picture", "[圖片]");
        zh_TW.put("turn_off_reminder", "關閉提醒");
        zh_TW.put("chat_setting", "聊天設定");
        zh_TW.put("text_size_preview", "字體大小預覽");
        zh_TW.put("adjust_font_size", "調整字體大小");
        zh_TW.put("chat_size_standard", "標準");
        zh_TW.put("chat_setting_back", "返回");
        zh_TW.put("chat_like", "按讚");
        // Publishes the finished table under its code. HashMap.put replaces an existing entry with
        // the same key, so registering a second table as "zh_TW" would silently drop this one.
        messages.put("zh_TW", zh_TW);

        // English table, registered as "en_EN". A caller holding "en_US" or "en" gets null from
        // messages.get unless it first maps that string to this exact code.
        HashMap<String, String> en_EN = new HashMap<>();
        en_EN.put("channel_city", "City");
        en_EN.put("channel_team", "Faction");
        en_EN.put("channel_other", "Personal");
        en_EN.put("channel_title", "Contacts");
        en_EN.put("at_me", "You were tagged");
        en_EN.put("unread_tip", "Unread");
        en_EN.put("typing", "Typing...");
        en_EN.put("null_channel", "You have no recent Private Messages.");
        en_EN.put("placeholder", "Enter a message to start chatting!");
        en_EN.put("default_emojis", "Common Emojis");
        en_EN.put("click_to_view", "Click to View");
        en_EN.put("report", "Report");
        en_EN.put("copy", "Copy");
        en_EN.put("copy_success", "Copied!");
        en_EN.put("goto", "Go");
        en_EN.put("no_bang_list_tip", "You haven't joined a Faction, so you can't use the Faction Chat right now!");
        en_EN.put("private_list_tip", "The most recent messages will be displayed here.");
        en_EN.put("send_length_limit", "The limit has been exceeded!");
        // One key's text can vary widely in length between locales. This English rate-limit
        // message is several times longer than the Traditional Chinese one, so a layout showing it
        // must allow for the longest version.
        en_EN.put("send_time_limit", "Don't be a chatterbox! You're sending too many messages too frequently!");
        en_EN.put("send_empty_limit", "You haven't written anything!");
        en_EN.put("send_muted_limit", "You've been muted for inappropriate behavior and/or usage of words, so you can't send messages.");
        en_EN.put("send_muted_refund_limit", "Due to refund detected on your account, you have been restricted. Unable to send message.");
        en_EN.put("unread_tag", "Unread Messages Below");
        en_EN.put("reply", "Reply");
        en_EN.put("download_success", "Image saved!");
        en_EN.put("reply_tips_1", "The original message is too old, cannot go to check!");
        en_EN.put("grand_chat_back_to_original", "Back to the original message");
        en_EN.put("picture", "[Image]");
        en_EN.put("turn_off_reminder", "Turn Off Reminders");
        en_EN.put("chat_setting", "Chat Settings");
        en_EN.put("text_size_preview", "Font Size Preview");
        en_EN.put("adjust_font_size", "Adjust Font Size");
        en_EN.put("chat_size_standard", "Standard");
        en_EN.put("chat_setting_back", "Back");
        en_EN.put("chat_like", "Like");
        // After this put the outer map holds two entries, Traditional Chinese and English.
        messages.put("en_EN", en_EN);

        // French table. Its channel_team text "Faction" matches the English value exactly, but the
        // tables share no data; each value is a separate literal, so editing one locale never
        // changes another.
        HashMap<String, String> fr_FR = new HashMap<>();
        fr_FR.put("channel_city", "Ville");
        fr_FR.put("channel_team", "Faction");
        fr_FR.put("channel_other", "Individuel");
        fr_FR.put("channel_title", "Contacts");
        fr_FR.put("at_me", "Quelqu'un m'a @");
        fr_FR.put("unread_tip", "Non lu");
        fr_FR.put("typing", "En train d'écrire...");
        fr_FR.put("null_channel", "Vous n'avez pas de message privé.");
        fr_FR.put("placeholder", "Entrez un message pour discuter !");
        fr_FR.put("default_emojis", "Emojis Fréquents");
        fr_FR.put("click_to_view", "Appuyez pour voir");
        fr_FR.put("report", "Signaler");
        fr_FR.put("copy", "Copier");
        fr_FR.put("copy_success", "Copié !");
        fr_FR.put("goto", "Aller à");
        fr_FR.put("no_bang_list_tip", "Vous n'avez pas rejoint de faction, vous ne pouvez pas utiliser le Chat de la Faction.");
        fr_FR.put("private_list_tip", "Le message le plus récent sera affiché ici.");
        fr_FR.put("send_length_limit", "La limite a été dépassée !");
        fr_FR.put("send_time_limit", "Vous envoyez des messages trop fréquemment !");
        fr_FR.put("send_empty_limit", "Vous n'avez rien écrit !");
        fr_FR.put("send_muted_limit", "Vous avez été privé de parole pour avoir envoyer des messages inappropriés, vous ne pouvez plus envoyer de message.");
        fr_FR.put("send_muted_refund_limit", "Suite à la détection d'un remboursement, votre compte a été restreint. Vous ne pouvez pas envoyer de message.");
        fr_FR.put("unread_tag", "Messages non lus");
        fr_FR.put("reply", "Répondre");
        fr_FR.put("download_success", "Image enregistrée avec succès !");
        fr_FR.put("reply_tips_1", "Le message d'origine est trop ancien pour être visualisé !");
        fr_FR.put("grand_chat_back_to_original", "Retour au message original");
        fr_FR.put("picture", "[Image]");
        fr_FR.put("turn_off_reminder", "Désactiver les notifications");
        fr_FR.put("chat_setting", "Paramètres du tchat");
        fr_FR.put("text_size_preview", "Aperçu de la taille de la police");
        fr_FR.put("adjust_font_size", "Ajuste la taille de la police");
        fr_FR.put("chat_size_standard", "Standard");
        fr_FR.put("chat_setting_back", "Retour");
        fr_FR.put("chat_like", "Aimer");
        // With French registered, the outer map holds three locales.
        messages.put("fr_FR", fr_FR);

        // German table. A blank line splits its entries before unread_tag, but the group still
        // fills the same thirty-five keys as the other tables.
        HashMap<String, String> de_DE = new HashMap<>();
        de_DE.put("channel_city", "Stadt");
        de_DE.put("channel_team", "Clan");
        de_DE.put("channel_other", "Individuell");
        de_DE.put("channel_title", "Kontakte");
        de_DE.put("at_me", "Jemand hat mich erwähnt");
        de_DE.put("unread_tip", "Nicht gelesen");
        de_DE.put("typing", "Tippt…");
        de_DE.put("null_channel", "Du hast keine privaten Nachrichten.");
        de_DE.put("placeholder", "Gib eine Nachricht ein, um einen Chat zu starten");
        de_DE.put("default_emojis", "Normale Emojis");
        de_DE.put("click_to_view", "Ansehen");
        de_DE.put("report", "Melden");
        de_DE.put("copy", "Kopieren");
        de_DE.put("copy_success", "Erfolgreich kopiert");
        de_DE.put("goto", "Gehe zu");
        de_DE.put("no_bang_list_tip", "Du bist Clanlos und kannst den Clan Chat nicht benutzen.");
        de_DE.put("private_list_tip", "Hier werden die neuesten Nachrichten angezeigt.");
        de_DE.put("send_length_limit", "Das Limit wurde überschritten");
        de_DE.put("send_time_limit", "Du schickst die Nachrichten zu schnell ab!");
        de_DE.put("send_empty_limit", "Du hast nichts eingegeben!");
        de_DE.put("send_muted_limit", "Dein Acc wurde stumm geschaltet wegen vulgärer Sprache oder Beleidigungen. Derzeit kannst du keine Nachrichten senden.");
        de_DE.put("send_muted_refund_limit", "Aufgrund einer auf deinem Konto festgestellten Rückerstattung bist du zurzeit eingeschränkt. Nachricht kann nicht gesendet werden.");

        // The blank line above has no effect; these entries go into the same de_DE map and are
        // published by the single put at the end of the group.
        de_DE.put("unread_tag", "Nicht gelesene Nachrichten");
        de_DE.put("reply", "Antworten");
        de_DE.put("download_success", "Das Bild wurde erfolgreich gespeichert!");
        de_DE.put("reply_tips_1", "Die originale Nachricht ist zu lange her. Ansehen fehlgeschlagen!");
        de_DE.put("grand_chat_back_to_original", "Zur Original-Nachricht");
        de_DE.put("picture", "[Bild]");
        de_DE.put("turn_off_reminder", "Erinnerungen stummschalten");
        de_DE.put("chat_setting", "Chat-Einst.");
        de_DE.put("text_size_preview", "Textgröße-Vorschau");
        de_DE.put("adjust_font_size", "Schriftgröße anpassen");
        de_DE.put("chat_size_standard", "Standard");
        de_DE.put("chat_setting_back", "Zurück");
        de_DE.put("chat_like", "Gefällt mir");
        // Fourth locale registered.
        messages.put("de_DE", de_DE);

        // Japanese table. Its values use full-width punctuation such as "＠" and "！", which are
        // different characters from their ASCII forms, so comparing these texts with ASCII input
        // will not match.
        HashMap<String, String> ja_JP = new HashMap<>();
        ja_JP.put("channel_city", "シティ");
        ja_JP.put("channel_team", "組織");
        ja_JP.put("channel_other", "個人");
        ja_JP.put("channel_title", "連絡先");
        ja_JP.put("at_me", "＠されました");
        ja_JP.put("unread_tip", "未読メッセージあり");
        ja_JP.put("typing", "入力中……");
        ja_JP.put("null_channel", "個人チャットはありません。");
        ja_JP.put("placeholder", "メッセージを入力して、チャットを始めましょう！");
        ja_JP.put("default_emojis", "よく使うスタンプ");
        ja_JP.put("click_to_view", "タップして確認");
        ja_JP.put("report", "通報");
        ja_JP.put("copy", "コピー");
        ja_JP.put("copy_success", "コピーしました");
        ja_JP.put("goto", "移動");
        ja_JP.put("no_bang_list_tip", "組織に加入していないため、組織チャットチャンネルを利用できません。");
        ja_JP.put("private_list_tip", "ここには最近の個人チャット履歴を表示します。");
        ja_JP.put("send_length_limit", "行数が上限を超えています。");
        ja_JP.put("send_time_limit", "送信が頻繁すぎます。");
        ja_JP.put("send_empty_limit", "チャットデータが無いため、送信できません。");
        ja_JP.put("send_muted_limit", "不適切な発言により、発言が禁止されました。メッセージを送信できません。");
        ja_JP.put("send_muted_refund_limit", "返金行為により発言を禁止されているため、メッセージを送信できません。");
        ja_JP.put("unread_tag", "以下が未読メッセージです。");
        ja_JP.put("reply", "返信");
        ja_JP.put("download_success", "保存しました。");
        ja_JP.put("reply_tips_1", "元のメッセージが古すぎるため、確認できません。");
        ja_JP.put("grand_chat_back_to_original", "元のメッセージに戻る");
        ja_JP.put("picture", "【図】");
        ja_JP.put("turn_off_reminder", "リマインダーOFF");
        ja_JP.put("chat_setting", "チャット設定");
        ja_JP.put("text_size_preview", "フォントサイズプレビュー");
        ja_JP.put("adjust_font_size", "フォントサイズ調整");
        ja_JP.put("chat_size_standard", "標準");
        ja_JP.put("chat_setting_back", "戻る");
        ja_JP.put("chat_like", "いいね");
        // Fifth locale registered; messages now has five entries.
        messages.put("ja_JP", ja_JP);

        // Russian table. Some values are abbreviated, such as "Пожал." for report and "Копир." for
        // copy, while others are full phrases, so the space one key needs differs widely between
        // locales.
        HashMap<String, String> ru_RU = new HashMap<>();
        ru_RU.put("channel_city", "Город");
        ru_RU.put("channel_team", "Клан");
        ru_RU.put("channel_other", "Личный");
        ru_RU.put("channel_title", "Контактное лицо");
        ru_RU.put("at_me", "Вас отметили");
        ru_RU.put("unread_tip", "Непрочитанные");
        ru_RU.put("typing", "Печатает...");
        ru_RU.put("null_channel", "Нет личных сообщений");
        ru_RU.put("placeholder", "Введите сообщение, чтобы начать переписку.");
        ru_RU.put("default_emojis", "Часто используемый смайлик");
        ru_RU.put("click_to_view", "Нажмите для просмотра");
        ru_RU.put("report", "Пожал.");
        ru_RU.put("copy", "Копир.");
        ru_RU.put("copy_success", "Скопировано");
        ru_RU.put("goto", "Перейти");
        ru_RU.put("no_bang_list_tip", "Вы ещё не вступили в Клан, невозможно использовать чат Клана");
        ru_RU.put("private_list_tip", "Здесь будут отображаться последние личные сообщения");
        ru_RU.put("send_length_limit", "Лимит превышен");
        ru_RU.put("send_time_limit", "Вы отправляете сообщения слишком часто");
        ru_RU.put("send_empty_limit", "Нельзя отправить пустое сообщение");
        ru_RU.put("send_muted_limit", "Из-за нецензурной лексики, Вы пока не можете отправлять сообщения в чат.");
        ru_RU.put("send_muted_refund_limit", "Из-за сообщений о возврате ваш чат был заблокирован, невозможно отправить сообщения");
        ru_RU.put("unread_tag", "Непрочитанные сообщения ниже");
        ru_RU.put("reply", "Ответить");
        ru_RU.put("download_success", "Изображение сохранено!");
        ru_RU.put("reply_tips_1", "Срок сообщения уже истек, невозможно посмотреть!");
        ru_RU.put("grand_chat_back_to_original", "Вернуться к исходному сообщению");
        ru_RU.put("picture", "[Фото]");
        ru_RU.put("turn_off_reminder", "Отключить уведомления");
        ru_RU.put("chat_setting", "Настройки чата");
        ru_RU.put("text_size_preview", "Обзор размера шрифта");
        ru_RU.put("adjust_font_size", "Настройте размер шрифта");
        ru_RU.put("chat_size_standard", "Стандартный");
        ru_RU.put("chat_setting_back", "Назад");
        ru_RU.put("chat_like", "Лайк");
        // Sixth locale registered.
        messages.put("ru_RU", ru_RU);

        // Spanish table. As in every table, the keys are lower-case ASCII identifiers, while the
        // values hold accented letters and inverted punctuation, which the map stores and returns
        // unchanged.
        HashMap<String, String> es_ES = new HashMap<>();
        es_ES.put("channel_city", "Ciudad");
        es_ES.put("channel_team", "Facción");
        es_ES.put("channel_other", "Personal");
        es_ES.put("channel_title", "Contactos");
        es_ES.put("at_me", "Alguien te ha mencionado.");
        es_ES.put("unread_tip", "Mensajes sin leer");
        es_ES.put("typing", "Escribiendo...");
        es_ES.put("null_channel", "No tienes mensajes privados recientes.");
        es_ES.put("placeholder", "¡Escribe un mensaje y empieza a charlar!");
        es_ES.put("default_emojis", "Emoticonos más usados");
        es_ES.put("click_to_view", "Pulsa para ver");
        es_ES.put("report", "Denunciar");
        es_ES.put("copy", "Copiar");
        es_ES.put("copy_success", "¡Copiado!");
        es_ES.put("goto", "Ir");
        es_ES.put("no_bang_list_tip", "No puedes usar el Chat de la Facción porque no estás en ninguna Facción.");
        es_ES.put("private_list_tip", "Aquí se mostraran tus mensajes privados más recientes.");
        es_ES.put("send_length_limit", "¡Has superado el máximo permitido!");
        es_ES.put("send_time_limit", "¡Estás enviando demasiados mensajes en muy poco tiempo!");
        es_ES.put("send_empty_limit", "¡No has escrito nada!");
        es_ES.put("send_muted_limit", "Debido a tus mensajes inapropiados u ofensivos, has sido silenciado. No podrás enviar ningún mensaje.");
        es_ES.put("send_muted_refund_limit", "Hemos detectado que has solicitado un reembolso desde tu cuenta, así que hemos restringido algunas funciones. No puedes enviar ningún mensaje.");
        es_ES.put("unread_tag", "Mensajes no leídos:");
        es_ES.put("reply", "Responder");
        es_ES.put("download_success", "¡Imagen guardada!");
        es_ES.put("reply_tips_1", "¡El mensaje original es demasiado antiguo y no se puede comprobar!");
        es_ES.put("grand_chat_back_to_original", "Volver al mensaje original");
        es_ES.put("picture", "[Imagen]");
        es_ES.put("turn_off_reminder", "Desactivar notificaciones");
        es_ES.put("chat_setting", "Ajustes de Chat");
        es_ES.put("text_size_preview", "Vista previa tamaño texto");
        es_ES.put("adjust_font_size", "Ajustar tamaño fuente");
        es_ES.put("chat_size_standard", "Estándar");
        es_ES.put("chat_setting_back", "Volver");
        es_ES.put("chat_like", "Me gusta");
        // Seventh locale registered.
        messages.put("es_ES", es_ES);

        // Turkish table, registered as "tr_TR".
        HashMap<String, String> tr_TR = new HashMap<>();
        tr_TR.put("channel_city", "Şehir");
        tr_TR.put("channel_team", "Klan");
        tr_TR.put("channel_other", "Kişisel");
        tr_TR.put("channel_title", "Kişiler");
        tr_TR.put("at_me", "Etiketlendiniz");
        tr_TR.put("unread_tip", "Okunmamış");
        tr_TR.put("typing", "Yazıyor..");
        tr_TR.put("null_channel", "Yeni özel mesaj yok.");
        tr_TR.put("placeholder", "Sohbete başlamak için bir mesaj girin!");
        tr_TR.put("default_emojis", "Sık Kullanılan İfadeler");
        tr_TR.put("click_to_view", "Görüntülemek için Tıkla");
        tr_TR.put("report", "Rapor Et");
        tr_TR.put("copy", "Kopyala");
        tr_TR.put("copy_success", "Kopyalandı!");
        tr_TR.put("goto", "Git");
        tr_TR.put("no_bang_list_tip", "Henüz bir klana katılmadığınız için klan sohbetini kullanamazsınız.");
        tr_TR.put("private_list_tip", "En son gelen mesajlar burada gösterilecektir.");
        tr_TR.put("send_length_limit", "Sınır aşıldı!");
        tr_TR.put("send_time_limit", "Çok sık mesaj gönderiyorsunuz!");
        tr_TR.put("send_empty_limit", "Hiçbir şey yazmadınız!");
        tr_TR.put("send_muted_limit", "Uygunsuz davranışınız nedeniyle mesaj göndermeniz engellendi.");
        tr_TR.put("send_muted_refund_limit", "Hesabınızda tespit edilen geri ödeme nedeniyle hesabınız kısıtlandı, mesaj gönderemezsiniz.");
        tr_TR.put("unread_tag", "Okunmamış Mesajlar Aşağıda");
        tr_TR.put("reply", "Yanıt");
        tr_TR.put("download_success", "Resim başarıyla kaydedildi!");
        tr_TR.put("reply_tips_1", "İlk mesaj çok eski, görüntülenemiyor!");
        tr_TR.put("grand_chat_back_to_original", "Orjinal Mesaja Gön");
        tr_TR.put("picture", "(Fotoğraf)");
        tr_TR.put("turn_off_reminder", "Uyarıları Kapat");
        // The chat-settings texts in this table are all upper case, unlike most values elsewhere.
        // Text is returned exactly as stored, so any change of case must be made in the string
        // itself or by the caller.
        tr_TR.put("chat_setting", "SOHBET AYARLARI");
        tr_TR.put("text_size_preview", "YAZI TİPİ BOYUTU ÖNİZLEMESİ");
        tr_TR.put("adjust_font_size", "YAZI TİPİ BOYUTUNU AYARLA");
        tr_TR.put("chat_size_standard", "STANDART");
        tr_TR.put("chat_setting_back", "GERİ");
        tr_TR.put("chat_like", "Beğen");
        // Eighth locale registered.
        messages.put("tr_TR", tr_TR);

        // Italian table, registered as "it_IT".
        HashMap<String, String> it_IT = new HashMap<>();
        it_IT.put("channel_city", "Città");
        it_IT.put("channel_team", "Fazione");
        it_IT.put("channel_other", "Individuale");
        it_IT.put("channel_title", "Contatti");
        it_IT.put("at_me", "Ti hanno menzionato");
        it_IT.put("unread_tip", "Non letti");
        it_IT.put("typing", "Scrivendo...");
        it_IT.put("null_channel", "Nessun messaggio privato");
        it_IT.put("placeholder", "Invia un messaggio per iniziare a chattare");
        it_IT.put("default_emojis", "Emoji più usate");
        it_IT.put("click_to_view", "Tocca per vedere");
        it_IT.put("report", "Segnala");
        it_IT.put("copy", "Copia");
        it_IT.put("copy_success", "Copiato!");
        it_IT.put("goto", "Vai");
        it_IT.put("no_bang_list_tip", "Non puoi usare la Chat della Fazione perché non fai parte di nessuna Fazione.");
        it_IT.put("private_list_tip", "I Messaggi recenti appariranno qui");
        it_IT.put("send_length_limit", "Limite superato!");
        it_IT.put("send_time_limit", "Stai inviando troppi messaggi consecutivamente");
        it_IT.put("send_empty_limit", "Non hai scritto niente!");
        it_IT.put("send_muted_limit", "Sei stato bannato a causa del tuo comportamento inappropriato.");
        it_IT.put("send_muted_refund_limit", "Abbiamo ricevuto una richiesta di rimborso dal tuo account, per questo abbiamo limitato alcune funzioni. Non puoi inviare alcun messaggio.");
        it_IT.put("unread_tag", "Messaggi non letti");
        it_IT.put("reply", "Rispondi");
        it_IT.put("download_success", "L'immagine è stata salvata!");
        it_IT.put("reply_tips_1", "Il messaggio originale è troppo vecchio per essere visualizzato!");
        it_IT.put("grand_chat_back_to_original", "Torna al messaggio originale");
        it_IT.put("picture", "[Immagine]");
        it_IT.put("turn_off_reminder", "Disattiva");
        it_IT.put("chat_setting", "Impostazioni chat");
        it_IT.put("text_size_preview", "Anteprima dimensione testo");
        it_IT.put("adjust_font_size", "Regola dimensione carattere");
        it_IT.put("chat_size_standard", "Standard");
        it_IT.put("chat_setting_back", "Indietro");
        it_IT.put("chat_like", "Mi piace");
        // Ninth locale registered.
        messages.put("it_IT", it_IT);

        // Brazilian Portuguese table, registered as "pt_BR". A request for "pt_PT" gets null,
        // because no such entry exists and nothing here maps one code to another.
        HashMap<String, String> pt_BR = new HashMap<>();
        pt_BR.put("channel_city", "Cidade");
        pt_BR.put("channel_team", "Facção");
        pt_BR.put("channel_other", "Individual");
        pt_BR.put("channel_title", "Contatos");
        pt_BR.put("at_me", "Você foi marcado");
        pt_BR.put("unread_tip", "Não Lido");
        pt_BR.put("typing", "Escrevendo...");
        pt_BR.put("null_channel", "Nenhuma Mensagem Privada");
        pt_BR.put("placeholder", "Insira uma Mensagem para começar a conversar!");
        pt_BR.put("default_emojis", "Emoji Frequente");
        pt_BR.put("click_to_view", "Clique para Ver");
        pt_BR.put("report", "Denunciar");
        pt_BR.put("copy", "Copiar");
        pt_BR.put("copy_success", "Copiado!");
        pt_BR.put("goto", "Ir");
        pt_BR.put("no_bang_list_tip", "Você não se juntou a uma Facção, então não pode usar o Chat da Facção!");
        pt_BR.put("private_list_tip", "As mensagens mais recentes serão mostradas aqui.");
        pt_BR.put("send_length_limit", "Limite Superado!");
        pt_BR.put("send_time_limit", "Você está mandando muitas mensagens em pouco tempo!");
        pt_BR.put("send_empty_limit", "Você não escreveu nada!");
        pt_BR.put("send_muted_limit", "Você foi proibido temporariamente de enviar mensagens por ter usado linguagem obscena anteriormente.");
        pt_BR.put("send_muted_refund_limit", "Você foi BANIDO temporariamente de enviar mensagens por ter feito o pedido de reembolso.");
        pt_BR.put("unread_tag", "Mensagens Não Lidas");
        pt_BR.put("reply", "Responder");
        pt_BR.put("download_success", "Imagem salva!");
        pt_BR.put("reply_tips_1", "A Mensagem original está muito longe, não pode ir ver!");
        pt_BR.put("grand_chat_back_to_original", "Voltar a mensagem original");
        pt_BR.put("picture", "[Imagem]");
        pt_BR.put("turn_off_reminder", "Desativar Lembretes");
        pt_BR.put("chat_setting", "Configurações do Chat");
        pt_BR.put("text_size_preview", "Tamanho da fonte");
        pt_BR.put("adjust_font_size", "Ajustar Fonte");
        pt_BR.put("chat_size_standard", "Padrão");
        pt_BR.put("chat_setting_back", "Voltar");
        pt_BR.put("chat_like", "Curtir");
        // Tenth locale registered.
        messages.put("pt_BR", pt_BR);

        // Korean table, registered as "ko_KR".
        HashMap<String, String> ko_KR = new HashMap<>();
        ko_KR.put("channel_city", "도시");
        ko_KR.put("channel_team", "클랜");
        ko_KR.put("channel_other", "개인");
        ko_KR.put("channel_title", "채팅 목록");
        ko_KR.put("at_me", "태그됨");
        ko_KR.put("unread_tip", "읽지 않은 메시지");
        ko_KR.put("typing", "입력 중…");
        ko_KR.put("null_channel", "최근 개인 채팅이 없습니다.");
        ko_KR.put("placeholder", "메시지를 입력하고 채팅을 시작하세요.");
        ko_KR.put("default_emojis", "즐겨쓰는 이모티콘");
        ko_KR.put("click_to_view", "탭하여 확인");
        ko_KR.put("report", "신고");
        ko_KR.put("copy", "복사");
        ko_KR.put("copy_success", "복사되었습니다");
        ko_KR.put("goto", "이동");
        ko_KR.put("no_bang_list_tip", "클랜에 가입하지 않아 클랜 채팅을 사용할 수 없습니다.");
        ko_KR.put("private_list_tip", "이곳에 최근 연락한 개인 메시지가 나타납니다.");
        ko_KR.put("send_length_limit", "줄바꿈 제한 초과");
        ko_KR.put("send_time_limit", "발송 주기가 너무 짧습니다.");
        ko_KR.put("send_empty_limit", "작성된 내용이 없어 발송할 수 없습니다.");
        ko_KR.put("send_muted_limit", "부적절한 언행으로 인해 채팅이 금지되어 메시지를 발송할 수 없습니다.");
        ko_KR.put("send_muted_refund_limit", "보스님 계정의 환불 신청이 접수되었으나, 추가 구매를 진행하지 않아 채팅이 금지되었습니다. 메시지를 발송할 수 없습니다.");
        ko_KR.put("unread_tag", "아래는 읽지 않은 메시지입니다.");
        ko_KR.put("reply", "답장");
        ko_KR.put("download_success", "이미지 저장 완료!");
        ko_KR.put("reply_tips_1", "메시지가 너무 오래되어, 이동하여 확인할 수 없습니다!");
        ko_KR.put("grand_chat_back_to_original", "원래 메시지로 돌아가기");
        ko_KR.put("picture", "[이미지]");
        ko_KR.put("turn_off_reminder", "알림 끄기");
        ko_KR.put("chat_setting", "채팅 설정");
        ko_KR.put("text_size_preview", "글자크기 미리보기");
        ko_KR.put("adjust_font_size", "글자크기 조정");
        ko_KR.put("chat_size_standard", "표준");
        ko_KR.put("chat_setting_back", "돌아가기");
        ko_KR.put("chat_like", "좋아요");
        // Eleventh locale registered.
        messages.put("ko_KR", ko_KR);

        // Arabic table, registered as "ar_SA". Its values are right-to-left script held in
        // ordinary Java strings; the map stores and returns them like any other value.
        HashMap<String, String> ar_SA = new HashMap<>();
        ar_SA.put("channel_city", "المدينة");
        ar_SA.put("channel_team", "العصابة");
        ar_SA.put("channel_other", "فردي");
        ar_SA.put("channel_title", "جهات الاتصال");
        ar_SA.put("at_me", "ذكرك أحدهم في الدردشة");
        ar_SA.put("unread_tip", "رسائل غير مقروءة");
        ar_SA.put("typing", "جاري الكتابة...");
        ar_SA.put("null_channel", "لا توجد رسائل خاصة مؤخراً");
        ar_SA.put("placeholder", "أدخل رسالة لبدء الدردشة");
        ar_SA.put("default_emojis", "الملصقات شائعة الاستخدام");
        ar_SA.put("click_to_view", "انقر للعرض");
        ar_SA.put("report", "إبلاغ");
        ar_SA.put("copy", "نسخ");
        ar_SA.put("copy_success", "تم النسخ بنجاح");
        ar_SA.put("goto", "اذهب");
        ar_SA.put("no_bang_list_tip", "أنت لم تنضم إلى العصابة، لا يمكن استخدام دردشة العصابة للدردشة الان");
        ar_SA.put("private_list_tip", "سيتم عرض أحدث الرسائل هنا");
        ar_SA.put("send_length_limit", "تم تجاوز الحد الأقصى");
        ar_SA.put("send_time_limit", "الإرسال بسرعة كبيرة");
        ar_SA.put("send_empty_limit", "معلومات الدردشة فارغة ولا يمكن إرسالها");
        ar_SA.put("send_muted_limit", "لقد تم حظرك بسبب انتهاك قوانين اللعبة، لا يمكن إرسال الرسائل");
        ar_SA.put("send_muted_refund_limit", "تم منعك من إرسال رسائل لأنك قمت باسترداد أموال");
        ar_SA.put("unread_tag", "فيما يلي رسائل غير مقروءة");
        ar_SA.put("reply", "رد");
        ar_SA.put("download_success", "تم حفظ الصورة بنجاح!");
        ar_SA.put("reply_tips_1", "الرسالة الأصلية قديمة جدًا ، لا يمكن الانتقال للتحقق!");
        ar_SA.put("grand_chat_back_to_original", "عودة إلى الرسالة الأصلية");
        ar_SA.put("picture", "(صورة)");
        ar_SA.put("turn_off_reminder", "أغلق التذكير");
        ar_SA.put("chat_setting", "إعدادات الدردشة");
        ar_SA.put("text_size_preview", "معاينة حجم النص");
        ar_SA.put("adjust_font_size", "تعديل حجم الخط");
        ar_SA.put("chat_size_standard", "قياسي");
        ar_SA.put("chat_setting_back", "العودة");
        ar_SA.put("chat_like", "أعجبني");
        // Last registration, leaving twelve locale entries in messages. No later code in this
        // class writes to the maps, so any further change can only come from outside code using
        // the public field.
        messages.put("ar_SA", ar_SA);
    }

}
