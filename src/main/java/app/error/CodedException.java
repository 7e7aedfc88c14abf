/*
 * An exception that carries an integer code alongside a required non-empty message; the
 * constructor that takes a cause always sets the code to 13.
 */
package app.error;

import util.Checks;

public final class CodedException extends Exception {
   public final int code;

   public CodedException(final String message, final int code) {
      super(message);
      Checks.checkNotEmpty(message, "Provided message must not be empty.");
      this.code = code;
   }

   public CodedException(final String message, final Exception cause) {
      super(message, cause);
      Checks.checkNotEmpty(message, "Provided message must not be empty.");
      this.code = 13;
   }
}
