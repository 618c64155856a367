/*
 * An IOException subtype holding only a message, usable wherever network code may throw
 * IOException.
 */
package app.network.exception;

import java.io.IOException;

public class NetworkException extends IOException {
  public NetworkException(String message) {
    super(message);
  }
}
