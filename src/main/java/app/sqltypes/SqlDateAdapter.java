/*
 * Reads java.sql.Date values from JSON strings in a month-name, day, year pattern. Its factory
 * supplies a fresh adapter, with its own formatter, only when the requested raw type is exactly
 * java.sql.Date, and null otherwise, so Gson moves on to other factories.
 */
package app.sqltypes;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import app.support.JsonInput;
import app.typeinfo.TypeKey;

public final class SqlDateAdapter extends TypeAdapter {
  public static final TypeAdapterFactory factory =
      new TypeAdapterFactory() {
        @Override
        public final TypeAdapter create(Gson gson, TypeKey typeToken) {
          return typeToken.rawType == Date.class ? new SqlDateAdapter() : null;
        }
      };
  public final SimpleDateFormat format;

  private SqlDateAdapter() {
    format = new SimpleDateFormat("MMM d, yyyy");
  }

  @Override
  public final Object read(JsonInput reader) {
    // On this peek result the token is consumed with nextNull and null is returned without
    // parsing.
    if (reader.peek() == 9) {
      reader.nextNull();
      return null;
    }
    java.util.Date utilDate;
    String s = reader.nextString();
    // SimpleDateFormat is not thread-safe, so parsing is serialized per adapter; the string is
    // read before taking the lock, so the lock covers only the formatter.
    synchronized (this) {
      TimeZone originalTimeZone = format.getTimeZone(); // Save original time zone
      try {
        utilDate = format.parse(s);
        return new Date(utilDate.getTime());
      } catch (ParseException e) {
        throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Date; at path " + reader.getPath(true), e);
      } finally {
        format.setTimeZone(originalTimeZone); // Restore original time zone
      }
    }
  }
}
