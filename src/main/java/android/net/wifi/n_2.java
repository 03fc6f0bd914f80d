package android.net.wifi;

public final class n_2 {
    public static String a(StringBuilder sb, String s, String s2) {
        sb.append(s);
        sb.append(s2);
        return sb.toString();
    }
}
