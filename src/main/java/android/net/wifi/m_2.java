package android.net.wifi;

public final class m_2 {
    /**
     * Appends the value, then the text, and returns the builder's text.
     */
    public static String a(int i, String s, StringBuilder sb) {
        sb.append(i);
        sb.append(s);
        return sb.toString();
    }
}
