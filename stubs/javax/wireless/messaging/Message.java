package javax.wireless.messaging;

/**
 * Stand-in for the phone's JSR-120 messaging API, which MicroEmulator lacks: a message.
 */
public interface Message {
}
