/*
 * Exposes one permission name as a string constant in a nested class.
 */
package online.dalvinor.vehicleinfo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="online.dalvinor.vehicleinfo.permission.C2D_MESSAGE";
  }
}
