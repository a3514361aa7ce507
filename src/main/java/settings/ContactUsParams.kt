/*
 * Request body for the contact-us POST: the sender's email and the message text.
 */
package settings

import kotlinx.serialization.Serializable

@Serializable(with = ContactUsParamsSerializer::class)
data class ContactUsParams(
        var email:String = "",
        var content:String = ""
)
