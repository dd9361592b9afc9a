package online.dalvinor.vehicleinfo;

/**
 * A row of the home screen's records list: its title.
 */
public class Records {

    String title;

    public Records(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
