package app.sqltypes;

import com.google.gson.TypeAdapterFactory;

/** Type adapter factories for the different java.sql types. */
public abstract class SqlTypeAdapters {

  /**
   * This static final boolean attribute is used to determine if the factory
   * methods are supported in this environment.
   */
  public static final boolean sqlTypesSupported;
  /** Factory for java.sql.Date adapters. */
  public static TypeAdapterFactory dateFactory;
  /** Factory for java.sql.Time adapters. */
  public static TypeAdapterFactory timeFactory;
  /** Factory for java.sql.Timestamp adapters. */
  public static SqlTimestampFactory timestampFactory;

  static {
    boolean sqlTypesSupportedNonFinal = false;
    try {
      Class.forName("java.sql.Date");
      sqlTypesSupportedNonFinal = true;
    } catch (
        @SuppressWarnings("unused")
        ClassNotFoundException classNotFoundException) {
      // java.sql is not available; the factories stay null
    }
    sqlTypesSupported = sqlTypesSupportedNonFinal;

    if (sqlTypesSupported) {
      dateFactory = SqlDateAdapter.factory;
      timeFactory = SqlTimeAdapter.factory;
      timestampFactory = SqlTimestampAdapter.factory;
    } else {
      dateFactory = null;
      timeFactory = null;
      timestampFactory = null;
    }
  }
}
