package json.stream

import app.fenmenix.CommonUtils
import exceptions.d_2

/**
 * Exception for JSON errors such as an unknown field index or a duplicate alternative name.
 */
public open class UnknownFieldException : d_2 {
    /**
     * All constructors pass only a message to d_2, and no cause is attached.
     */
    public constructor(message: String) : super(message)

    public constructor(index: Int) : super(CommonUtils.concat(index, "An unknown field for index "))

    public constructor(message: String?, variant: Int) : super(message)
}
