/*
 * Reads java.sql.Time values from JSON strings in a 12-hour hours, minutes, seconds pattern with
 * an AM/PM marker; its factory returns an adapter only for the exact raw type java.sql.Time and
 * null otherwise.
 */
package app.sqltypes;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.support.JsonInput;
import app.typeinfo.TypeKey;

public final class SqlTimeAdapter extends TypeAdapter {
  public static final TypeAdapterFactory factory =
      new TypeAdapterFactory() {
        @Override
        public final TypeAdapter create(Gson gson, TypeKey typeToken) {
          return typeToken.rawType == Time.class ? new SqlTimeAdapter() : null;
        }
      };
  public final SimpleDateFormat format;

  private SqlTimeAdapter() {
    format = new SimpleDateFormat("hh:mm:ss a");
  }

  @Override
  public final Object read(JsonInput reader) {
    // On this peek result the token is consumed with nextNull and null is returned without
    // parsing.
    if (reader.peek() == 9) {
      reader.nextNull();
      return null;
    }
    Date utilDate;
    String s = reader.nextString();
    synchronized (this) {
      TimeZone originalTimeZone = format.getTimeZone(); // Save original time zone
      try {
        // The lock guards the shared non-thread-safe formatter; text lacking the AM/PM marker
        // fails to parse and becomes a JsonSyntaxException carrying the input and the reader path.
        utilDate = format.parse(s);
        return new Time(utilDate.getTime());
      } catch (ParseException e) {
        throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Time; at path " + reader.getPath(true), e);
      } finally {
        format.setTimeZone(originalTimeZone); // Restore original time zone
      }
    }
  }
}
