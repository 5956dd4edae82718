/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package pelvario.soudapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "pelvario.soudapp.permission.C2D_MESSAGE";
  }
}
