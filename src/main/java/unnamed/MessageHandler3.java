package unnamed;

import java.io.IOException;

public class MessageHandler3 implements MessageHandler {

    // The MessageSink to which we deliver the decoded message.
    private MessageSink sink;

    // Creates a handler which forwards notify messages to the supplied
    // <code>sink</code>.
    public MessageHandler3(MessageSink sink) {
        this.sink = sink;
    }

    // Returns true iff the packet is a notify message (type 100).
    @Override
    public boolean accepts(Packet packet) {
        // Only the type is checked here. handle also requires an EncodedPacket, so other packets
        // of type 100 are accepted but ignored.
        return packet.getType() == 100;
    }

    // Reads the payload and sends the result to the supplied <code>
    // sink</code>.
    @Override
    public void handle(Packet packet) {
        NotifyMessagePayloadReader reader;

        if (packet instanceof EncodedPacket &&
                packet.getType() == 100) {

            reader = new NotifyMessagePayloadReader();
            try {
                reader.read(((EncodedPacket)packet).getPayload());
            }
            catch (IOException ex) {
                // On a read failure the exception is raised and the sink is not called.
                throw new SourcedException(this, "processMessage()", ex);
            }

            // first and second are delivered only after a complete, successful read.
            sink.deliver(reader.first, reader.second);
        }
    }
}
