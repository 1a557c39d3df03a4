package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message through the messaging API.
 */
public final class SmsSender {
	/**
	 * Sends the text to the number; a failure is only reported.
	 */
	public static void send(String number, String text) {
		// Any failure is caught here, including a phone without the messaging API.
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			connection.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
