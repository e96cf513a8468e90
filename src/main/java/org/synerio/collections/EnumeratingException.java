package org.synerio.collections;

/**
 * Thrown by the enumerating methods of an {@link Enumerable} when a function
 * argument is of the wrong kind, when a function fails (the failure is kept as
 * the cause), or when the elements do not fit the operation.
 */
public class EnumeratingException extends Exception
{
  private static final long serialVersionUID = 1L;


  /**
   * @param message
   *          what went wrong.
   */
  public EnumeratingException(String message)
  {
    super(message);
  }


  /**
   * @param cause
   *          the exception thrown by the function or the iteration.
   */
  public EnumeratingException(Throwable cause)
  {
    super(cause);
  }

}
