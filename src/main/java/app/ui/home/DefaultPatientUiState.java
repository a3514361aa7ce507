/*
 * Exposes one shared DEFAULT instance of a PatientUiState subclass adding nothing.
 */
package app.ui.home;

public final class DefaultPatientUiState extends PatientUiState {
    public static final DefaultPatientUiState DEFAULT = new DefaultPatientUiState();
}
