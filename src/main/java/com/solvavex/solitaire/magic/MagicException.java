/*
 * Unchecked exception that carries a caller-supplied hint as its message.
 */
package com.solvavex.solitaire.magic;

public class MagicException extends RuntimeException {

  public MagicException(String hint) {
      super(hint);
  }
}
