/*
 * Declares an empty messaging type with no methods.
 */
package javax.wireless.messaging;

public interface Message {
}
