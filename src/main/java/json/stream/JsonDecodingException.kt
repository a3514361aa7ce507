/*
 * Decoding error type; the first constructor ignores variant, and the second passes zero up.
 */
package json.stream

public class JsonDecodingException : UnknownFieldException {
    public constructor(message: String, variant: Int) : super(message)

    public constructor(message: String?) : super(message, 0)
}
