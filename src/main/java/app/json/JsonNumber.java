/*
 * Keeps a JSON number's original text together with long and double forms computed once at parse
 * time; toString returns the text unchanged and the Number getters return the stored forms.
 */
package app.json;

/**
 * A number in JSON.
 */
public final class JsonNumber extends Number {

  private final String text;
  private final long longVal;
  private final double doubleVal;

  private JsonNumber(String text, long longVal, double doubleVal) {
    this.text = text;
    this.longVal = longVal;
    this.doubleVal = doubleVal;
  }

  /** Parses as a long when there is no fraction or exponent, else as a double. */
  static JsonNumber parse(String text) {
    long lv;
    double dv;
    if (text.indexOf('.') >= 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0) {
      dv = Double.parseDouble(text);
      // The cast truncates toward zero, so "2.9" gives 2 and "1e3" gives 1000.
      lv = (long) dv;
    } else {
      try {
        lv = Long.parseLong(text);
        dv = lv;
      } catch (NumberFormatException e) {
        // Integers too large for a long fall back to double and the cast saturates, so
        // "9223372036854775808" gives Long.MAX_VALUE.
        dv = Double.parseDouble(text);
        lv = (long) dv;
      }
    }
    return new JsonNumber(text, lv, dv);
  }

  /** Rejects NaN and Infinity, which Double.parseDouble would accept. */
  public static JsonNumber parseStrict(String text) {
    if (text.indexOf('N') >= 0 || text.indexOf('n') >= 0) {
      // Text that is not a number at all fails here with NumberFormatException, so only text such
      // as NaN or Infinity reaches the throw below.
      Double.parseDouble(text);
      throw new IllegalArgumentException("Expected valid json number but was " + text);
    }
    return parse(text);
  }

  @Override
  public double doubleValue() {
    return doubleVal;
  }

  @Override
  public float floatValue() {
    return (float) doubleVal;
  }

  @Override
  public int intValue() {
    return (int) longVal;
  }

  @Override
  public long longValue() {
    return longVal;
  }

  @Override
  public String toString() {
    return text;
  }
}
