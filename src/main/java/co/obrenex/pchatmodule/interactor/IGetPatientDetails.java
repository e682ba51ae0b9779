package co.obrenex.pchatmodule.interactor;

import co.obrenex.pmyconsultations.interactor.IGetPatientData;

/**
 * The chat screen's name for the consultations module's IGetPatientData, which already has
 * getPatientLocalPicUri.
 */
public class IGetPatientDetails extends IGetPatientData {
}
