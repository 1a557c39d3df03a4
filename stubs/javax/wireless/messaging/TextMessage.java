package javax.wireless.messaging;

/**
 * Stand-in for JSR-120: a text message.
 */
public interface TextMessage extends Message {
	void setPayloadText(String text);

	String getPayloadText();
}
