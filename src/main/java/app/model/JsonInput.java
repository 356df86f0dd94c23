package app.model;

import app.json.JsonReader2;

/**
 * Маркерный интерфейс для типов используемых в {@link ResponseParser#parse}.
 */
public interface JsonInput extends JsonReader2 {
}
