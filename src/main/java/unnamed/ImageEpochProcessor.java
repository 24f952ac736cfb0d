/*
 * Rebuilds a tiled image from packet epochs received on a channel and publishes each finished
 * frame. handleEpoch compares the epoch's packet ids with the previous set, drops tiles whose
 * packets disappeared, and parses only new packets through processPacket. It then calls
 * updateImage, which builds a TiledImageInfo from display info, cursor position and all live
 * tiles. A finished frame goes to the single observer via notifyIfReady and to a weakly held
 * ProcessorListener via onFrameReady, and an empty epoch triggers onReset.
 */
package unnamed;

import com.seltaren.foundation.utils.DataBuffer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageEpochProcessor extends AbstractObservable<TiledImageInfo> implements ImageProcessor, ChannelListener {
    /**
     * Tiles keyed by the id of the packet that carried them; tileSet mirrors these keys so
     * removeTiles can find the stale ones.
     */
    private HashMap<Integer, Tile> tiles = new HashMap<Integer, Tile>(256);
    private int displayPacketId;
    private Packet displayPacket;
    private int cursorPacketId;
    private int cursorX;
    private int cursorY;
    private boolean cursorVisible;
    private WeakReference<ProcessorListener> listenerRef;
    private IntSet tileSet;
    private IntSet packetSet;
    /**
     * Image info of the last published frame, reused when an epoch brings no new display packet.
     */
    private TiledImageInfo.ImageInfo frameBuilder;
    private TiledImageInfo currentFrame;

    public ImageEpochProcessor() {
        this.tileSet = new IntSet();
        this.packetSet = new IntSet();
        this.currentFrame = null;
    }

    @Override
    public void addObserver(final Observer<TiledImageInfo> observer) {
        // Only one observer may be attached: a second one throws, and a new observer at once
        // receives the current frame if one is ready.
        if (this.countObservers() != 0) {
            throw new IllegalStateException("Observer already added");
        }
        super.addObserver(observer);
        this.notifyIfReady();
    }

    @Override
    public void removeObserver(final Observer<TiledImageInfo> observer) {
        if (this.countObservers() == 0) {
            throw new IllegalStateException("No observer has been added");
        }
        super.removeObserver(observer);
    }

    @Override
    public void setListener(final ProcessorListener listener) {
        synchronized (this) {
            // This fails while a reference is held, even one whose listener was collected. Call
            // clearListener before registering again.
            if (this.listenerRef != null) {
                throw new IllegalArgumentException("Listener already registered!");
            }
            this.listenerRef = new WeakReference<ProcessorListener>(listener);
        }
    }

    @Override
    public void clearListener() {
        synchronized (this) {
            // The listener is told to reset before its reference is dropped; if none is
            // registered, or it was already collected, no callback is made.
            final ProcessorListener listener = this.getListener();
            if (listener != null) {
                listener.onReset();
            }
            if (this.listenerRef == null) {
                throw new IllegalArgumentException("No listener registered!");
            }
            this.listenerRef = null;
        }
    }

    private ProcessorListener getListener() {
        ProcessorListener processorListener = null;
        synchronized (this) {
            if (this.listenerRef != null) {
                processorListener = this.listenerRef.get();
            }
        }
        return processorListener;
    }

    @Override
    public void onChannelReady(final Channel channel) {
    }

    @Override
    public synchronized void handleEpoch(final Channel channel, final Epoch epoch) {
        try {
            IntSet workingSet;
            // A null packet set is treated as empty, which leads to a reset below.
            if (epoch.packets == null) {
                workingSet = new IntSet();
            } else {
                workingSet = epoch.packets;
            }
            // Only ids absent from the previous epoch are parsed; for example, a previous set
            // {1,2,3} and a new set {2,3,4} give {4}, and the tile from packet 1 is removed.
            final IntSet newPacketSet = workingSet.minus(this.packetSet);
            this.packetSet = new IntSet(workingSet);
            this.removeTiles(workingSet);
            // Display and cursor ids are forgotten once their packet leaves the set, so the
            // duplicate warnings in processPacket fire only while the earlier packet is still
            // live.
            if (this.displayPacketId != 0 && !workingSet.contains(this.displayPacketId)) {
                this.displayPacketId = 0;
            }
            if (this.cursorPacketId != 0 && !workingSet.contains(this.cursorPacketId)) {
                this.cursorPacketId = 0;
            }
            // Cleared each epoch so updateImage deserializes display info only when this epoch
            // delivered a new display packet.
            this.displayPacket = null;
            if (this.packetSet.isEmpty()) {
                this.notifyReset();
            } else {
                for (IntSet.IntSetIterator iterator = newPacketSet.iterator(); iterator.hasNext(); ) {
                    final int packetId = iterator.next();
                    final Packet packet = this.fetchPacket(channel, epoch, packetId);
                    if (packet != null) {
                        this.processPacket(packetId, packet);
                    }
                }
                this.updateImage();
            }
        } catch (Exception ex) {
            // Any failure, including a missing packet from fetchPacket, is logged and swallowed;
            // later packets in the epoch are skipped and no frame is built.
            Logger2.error("channel: " + channel + " epoch: " + epoch, ex);
        }
    }

    private void notifyReset() {
        final ProcessorListener listener = this.getListener();
        if (listener != null) {
            listener.onReset();
        }
    }

    private Packet fetchPacket(final Channel channel, final Epoch epoch, final int packetId) {
        final Packet packet = channel.getPacket(epoch.getSource(), packetId);
        if (packet == null) {
            throw new RuntimeException("ImageEpochProcessor.getPacket( " + epoch.getSource() + ", " + packetId + " ) returned null");
        }
        return packet;
    }

    private void processPacket(final int packetId, final Packet packet) throws IOException {
        final DataBuffer packetData = packet.data;
        // The first unsigned byte selects the packet type; 203 to 205 are accepted and ignored,
        // and any other unlisted type throws, ending the epoch through the catch in handleEpoch.
        final int packetType = packetData.readUnsignedByte();
        switch (packetType) {
            case 200: {
                if (this.displayPacketId != 0) {
                    Logger2.warn("ImageEpochProcessor::processPacket() - Received multiple display info packets, only using last");
                }
                this.displayPacketId = packetId;
                this.displayPacket = packet;
                break;
            }
            case 201: {
                this.tileSet.add(packetId);
                // Column and row are read as signed bytes, and the buffer, now positioned after
                // them, is handed to the Tile.
                final int column = packetData.readByte();
                final int row = packetData.readByte();
                this.tiles.put(packetId, new Tile(column, row, packetData));
                break;
            }
            case 202: {
                if (this.cursorPacketId != 0) {
                    Logger2.warn("ImageEpochProcessor::processPacket() - Received multiple cursor position packets, only using last");
                }
                this.cursorX = packetData.readUnsignedShort();
                this.cursorY = packetData.readUnsignedShort();
                // Only bit 0 of the flags byte sets visibility; 0x03 shows the cursor and 0x02
                // hides it.
                this.cursorVisible = ((packetData.readUnsignedByte() & 0x1) == 0x1);
                this.cursorPacketId = packetId;
                break;
            }
            default: {
                throw new RuntimeException(String.format("ImageEpochProcessor::processPacket() - Unexpected packet type %d for packet %d", packetType, packetId));
            }
            case 203:
            case 204:
            case 205:
                break;
        }
    }

    private void removeTiles(final IntSet workingSet) {
        final IntSet removedTileIds = this.tileSet.minus(workingSet);
        for (IntSet.IntSetIterator iterator = removedTileIds.iterator(); iterator.hasNext(); ) {
            this.tiles.remove(iterator.next());
        }
        this.tileSet.removeAll(removedTileIds);
    }

    @Override
    public boolean hasPendingUpdates() {
        // True while the latest epoch left packets to publish; updateImage clears the set for
        // frames that are not published.
        return this.packetSet != null && !this.packetSet.isEmpty();
    }

    private void updateImage() {
        synchronized (this) {
            if (this.hasPendingUpdates()) {
                if (this.displayPacket != null) {
                    this.currentFrame = TiledImageInfo.deserialize(this.displayPacket.data);
                } else {
                    this.currentFrame = new TiledImageInfo(this.frameBuilder);
                }
                final int epoch = this.currentFrame.getEpoch();
                // For any epoch value other than 3 the frame is built but not published, and
                // clearing packetSet makes hasPendingUpdates false until the next epoch.
                if (epoch != 3) {
                    this.packetSet.clear();
                } else {
                    this.currentFrame.setOrigin(this.cursorX, this.cursorY);
                    this.currentFrame.setVisible(this.cursorVisible);
                    final Iterator<Map.Entry<Integer, Tile>> iterator = this.tiles.entrySet().iterator();
                    while (iterator.hasNext()) {
                        this.currentFrame.addTile(iterator.next().getValue());
                    }
                    this.frameBuilder = this.currentFrame.getImageInfo();
                    this.notifyIfReady();
                    final ProcessorListener listener = this.getListener();
                    if (listener != null) {
                        listener.onFrameReady();
                    }
                }
            }
        }
    }

    private void notifyIfReady() {
        synchronized (this) {
            // Observers get a frame only when one exists and updates are pending, so an observer
            // added before the first published frame waits for updateImage.
            if (this.hasPendingUpdates() && this.currentFrame != null) {
                this.notifyObservers(this.currentFrame);
            }
        }
    }
}
