/*
 * Reads a java.sql.Timestamp by letting a delegate adapter read a java.util.Date and converting
 * the result.
 */
package app.sqltypes;

import com.google.gson.TypeAdapter;

import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;

import app.support.InputFormatException;
import app.support.JsonInput;

public final class SqlTimestampAdapter extends TypeAdapter {
  public static final SqlTimestampFactory factory =
      new SqlTimestampFactory();
  public final TypeAdapter delegate;

  public SqlTimestampAdapter(TypeAdapter delegate) {
    this.delegate = delegate;
  }

  @Override
  public final Object read(JsonInput reader)
      throws InputFormatException, MalformedURLException, UnknownHostException {
    java.util.Date date = (java.util.Date) delegate.read(reader);
    // The Timestamp keeps the same epoch milliseconds; a null date from the delegate stays null.
    return date != null ? new Timestamp(date.getTime()) : null;
  }
}
