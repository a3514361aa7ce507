/*
 * Serializable holder of a single patient id; its companion object hosts the generated
 * serializer().
 */
package app.ui.home

import kotlinx.serialization.Serializable

@Serializable
data class BriefHistoryParams(val patientId: String) {
    companion object
}
