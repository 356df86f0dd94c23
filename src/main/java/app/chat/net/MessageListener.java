package app.chat.net;

import chat.message.AlikeMessage;
import chat.message.CallMessage;
import chat.message.ConnectMessage;
import chat.message.KaraokeMessage;
import chat.message.LikeMessage;
import chat.message.LoginResponse;
import chat.message.MessageBlock;
import chat.message.NamesResponse;
import chat.message.OnlinesMessage;
import chat.message.OrientationMessage;
import chat.message.ScreenShareMessage;
import chat.message.StreamContinue;
import chat.message.StreamEnd;
import chat.message.StreamPause;
import chat.message.TextMessage;
import chat.message.TypingMessage;
import chat.message.UserBlockMessage;

/**
 * Абстракция над входящими сообщениями из чата.
 */
public interface MessageListener {

  /**
   * Приветственное сообщение.
   */
  void onLogin(LoginResponse response);

  /**
   * Системное сообщение об онлайне в чате.
   */
  void onOnlines(OnlinesMessage message);

  /**
   * Системное сообщение о системных событиях в чате.
   */
  void onConnect(ConnectMessage message);

  /**
   * Сообщение (прошлое или настоящее).
   */
  void onHistory(TextMessage message);

  /**
   * Системное сообщение о блокировке чата.
   */
  void onMessageBlock(MessageBlock message);

  /**
   * Список (не)авторизованных пользователей в чате.
   */
  void onNames(NamesResponse response);

  /**
   * Сообщение о продолжении показа стрима.
   */
  void onStreamContinue(StreamContinue message);

  /**
   * Сообщение о приостановке стрима.
   */
  void onStreamPause(StreamPause message);

  /**
   * Сообщение, свидетельствующее о том, что стример закончил свой стрим.
   */
  void onStreamEnd(StreamEnd message);

  /**
   * Сообщение о лайках.
   */
  void onLike(LikeMessage message);

  /**
   * Синхронизация информации об ориентации в пространстве.
   */
  void onOrientation(OrientationMessage message);

  /**
   * Информация о звонке.
   */
  void onCall(CallMessage message);

  /**
   * Delivers a TypingMessage: another user's typing state.
   */
  void onTyping(TypingMessage message);

  /**
   * Delivers a ScreenShareMessage, which carries only its sequence number.
   */
  void onScreenShare(ScreenShareMessage message);
  /**
   * Delivers a KaraokeMessage. Its songInfo is null for a stop message built by createStop.
   */
  void onKaraoke(KaraokeMessage message);

  /**
   * Delivers an AlikeMessage, which carries only its sequence number.
   */
  void onAlike(AlikeMessage message);

  /**
   * Delivers a UserBlockMessage: whether this user is blocked from commenting.
   */
  void onUserBlock(UserBlockMessage message);

}
