/*
 * Builds a Timestamp adapter only for the exact raw type Timestamp, returning null for any other
 * type.
 */
package app.sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.sql.Timestamp;
import java.util.Date;

import app.typeinfo.TypeKey;

public class SqlTimestampFactory implements TypeAdapterFactory {
  @Override
  public final TypeAdapter create(Gson gson, TypeKey typeToken) {
    if (typeToken.rawType == Timestamp.class) {
      // Timestamps are read the same way Gson reads java.util.Date.
      TypeAdapter dateAdapter = gson.getAdapter(new TypeKey(Date.class));
      return new SqlTimestampAdapter(dateAdapter);
    }
    return null;
  }
}
