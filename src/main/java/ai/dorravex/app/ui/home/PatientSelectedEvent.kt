package ai.dorravex.app.ui.home

/** A patient was picked (an empty id clears the patient). */
class PatientSelectedEvent(val patientId: String?, val name: String?)
