package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the phone network: MicroEmulator's Connector opens this class for "sms://number".
 * Each text sent is written with its number to the outbox file, the system property sms.outbox
 * (default target/outbox.txt), and to standard output.
 */
public class Connection implements ConnectionImplementation, MessageConnection {
	private String number;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		Connection connection = new Connection();
		connection.number = name.substring(name.indexOf("//") + 2);
		return connection;
	}

	/**
	 * The type is ignored, always giving a text message; JSR-120 rejects unknown types.
	 */
	public Message newMessage(String type) {
		return new TextMessage() {
			private String text;

			public void setPayloadText(String text) {
				this.text = text;
			}

			public String getPayloadText() {
				return text;
			}
		};
	}

	public void send(Message message) throws IOException {
		String line = number + ": " + ((TextMessage) message).getPayloadText();
		Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.outbox", "target/outbox.txt"), true), "UTF-8");
		out.write(line + "\n");
		out.close();
		System.out.println("SMS to " + line);
	}

	public void close() {
	}
}
