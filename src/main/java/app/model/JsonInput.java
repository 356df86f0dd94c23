package app.model;

import app.json.JsonReader;

/**
 * Маркерный интерфейс для типов используемых в {@link ResponseParser#parse}.
 */
public interface JsonInput extends JsonReader {
}
