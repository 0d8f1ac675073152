/*
 * Holds three int resource identifiers, set once in a static initializer and read as constants.
 */
package app.res;

public final class ResourceIds {
  public static final int primaryId;
  public static final int secondaryId;
  public static final int tertiaryId;

  static  {
    primaryId = 2131296446;
    secondaryId = 2131296651;
    tertiaryId = 2131296743;
  }
}
