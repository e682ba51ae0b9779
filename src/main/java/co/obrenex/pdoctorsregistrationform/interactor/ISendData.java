/*
 * Forwards a doctor's registration details, with Consts.BASE_URL, to a per-instance EDataBoundary
 * and returns its result string unchanged.
 */
package co.obrenex.pdoctorsregistrationform.interactor;

import co.obrenex.edata.boundary.EDataBoundary;
import co.obrenex.general.constants.Consts;

public class ISendData {

    EDataBoundary eDataBoundary;

    public ISendData() {
        eDataBoundary  = new EDataBoundary();
    }

    public String sendDataToServer(String name, String mobileNumber, String emailId, String registrationNumber,String hospital)
    {
        return eDataBoundary.sendDoctorRegistrationDetailsRest(Consts.BASE_URL,name,mobileNumber,emailId,registrationNumber, hospital);
    }
}
