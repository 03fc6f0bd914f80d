/*
 * Value holder for one P2P link: whether this side is group owner plus MAC and IP of both ends;
 * toString yields text such as P2pDevicesInfo{isGo= true, device mac= m1, peer mac= m2, device ip=
 * i1, peer ip= i2}.
 */
package app.interconnect;

public final class P2pDevicesInfo {
    public boolean isGo;
    public String deviceIp;
    public String deviceMac;
    public String peerIp;
    public String peerMac;

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("P2pDevicesInfo{");
        sb.append("isGo= ");
        sb.append(this.isGo);
        sb.append(", device mac= ");
        sb.append(this.deviceMac);
        sb.append(", peer mac= ");
        sb.append(this.peerMac);
        sb.append(", device ip= ");
        sb.append(this.deviceIp);
        sb.append(", peer ip= ");
        return sb.append(this.peerIp).append("}").toString();
    }
}
