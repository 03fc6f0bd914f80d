package bluetooth;

import java.util.UUID;

/**
 * The channel a wear call last talked over: for BLE the characteristic UUID of its last packet.
 */
public final class ChannelInfo {
    public final UUID uuid;

    public ChannelInfo(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "ChannelInfo{uuid=" + uuid + "}";
    }
}
