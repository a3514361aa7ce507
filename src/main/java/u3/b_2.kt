package u3

/**
 * Exception that carries the list of missing fields.
 */
public class b_2(
        public val missingFields: List<String>,
        message: String?,
        cause: b_2?
) : d_2(message, cause)
