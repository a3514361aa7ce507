/*
 * Holder of one picture URL string, with no generated equals or copy.
 */
package model

class PicUrl (
    val picUrl: kotlin.String
)
