/*
 * A PatientUiState variant that wraps a single PatientItem.
 */
package app.ui.home

import app.data.model.PatientItem

data class Patient(
    val info: PatientItem
) : PatientUiState()
