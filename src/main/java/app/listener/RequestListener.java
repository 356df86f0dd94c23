package app.listener;

/** Слушатель HTTP-запроса, который строит ApiRequester */
public interface RequestListener {
}
