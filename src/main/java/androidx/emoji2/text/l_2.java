package androidx.emoji2.text;

public final class l_2 {
    /**
     * The value between the two texts, e.g. b(5, "a{", "}") gives "a{5}".
     */
    public static String b(int i, String s, String s2) {
        return s + i + s2;
    }
}
