/*
 * Message whose body is set as plain text before sending.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	public void setPayloadText(String data);
}
