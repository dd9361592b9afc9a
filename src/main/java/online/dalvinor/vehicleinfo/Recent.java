/*
 * Holds one recent lookup: a vehicle number and the result panel HTML it returned. It is
 * Serializable, so instances can go into intents or bundles.
 */
package online.dalvinor.vehicleinfo;

import java.io.Serializable;

public class Recent implements Serializable {

    String vehicle_no;
    String html;

    public Recent(String vehicle_no, String html) {
        this.vehicle_no = vehicle_no;
        this.html = html;
    }

    public String getVehicle_no() {
        return vehicle_no;
    }

    public void setVehicle_no(String vehicle_no) {
        this.vehicle_no = vehicle_no;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
