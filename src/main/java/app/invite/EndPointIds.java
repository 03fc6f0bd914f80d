package app.invite;

public final class EndPointIds {
    /**
     * The end point id from an id hash: its first three bytes, big-endian, e.g. {0x12, 0x34, 0x56}
     * gives 0x123456. A null or shorter hash gives 0.
     */
    public static int fromIdHash(byte[] idHash) {
        if (idHash == null || idHash.length < 3) {
            return 0;
        }
        return (idHash[0] & 0xff) << 16 | (idHash[1] & 0xff) << 8 | (idHash[2] & 0xff);
    }
}
