/*
 * Hands the given Result to the callback unchanged and does nothing else.
 */
package app.ui.home

fun callbackResultLambda(
    callback: (Result<Unit>) -> Unit,
    result: Result<Unit>,
) {
    callback(result)
}
