package app.ui.home

/** The home's patient state (HomeViewModel.uiState): [DefaultPatientUiState] with no patient, or [Patient]. */
abstract class PatientUiState
