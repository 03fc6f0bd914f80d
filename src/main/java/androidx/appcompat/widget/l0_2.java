package androidx.appcompat.widget;

public final class l0_2 {
    /**
     * A builder holding the first text, the value and the second text, for more to be appended.
     */
    public static StringBuilder a(int i, String s, String s2) {
        StringBuilder sb = new StringBuilder(s);
        sb.append(i);
        sb.append(s2);
        return sb;
    }
}
