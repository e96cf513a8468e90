package org.synerio;

/**
 * Small helpers shared by the synerio packages.
 */
public final class FluentUtils
{

  private FluentUtils()
  {
  }


  /**
   * Casts an object to the type the caller expects, without a runtime check.
   * A wrong type shows up as a ClassCastException where the result is used.
   * 
   * @param o
   *          the object to cast.
   * @return o, typed as T.
   */
  @SuppressWarnings("unchecked")
  public static <T> T as(Object o)
  {
    return (T) o;
  }

}
