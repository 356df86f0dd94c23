package app.listener;

/** Базовый слушатель запроса */
public class BaseRequestListener implements RequestListener {
}
