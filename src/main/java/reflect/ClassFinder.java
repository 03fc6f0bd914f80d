/*
 * Resolves the name to a Class or throws ClassNotFoundException, trying shorter dotted prefixes
 * until one loads and then walking its public member classes back down.
 */
package reflect;

import java.util.Stack;

/**
 * Loads {@code miui.os.Build}; when a name cannot be loaded directly, its trailing
 * parts are looked up as nested classes of the nearest loadable outer class.
 */
public final class ClassFinder {
    public static Boolean cached;

    public static Class findClass() throws ClassNotFoundException {
        Class f;
        f = null;
        String fullName = "miui.os.Build";
        Stack<String> backup = new Stack<>();
        search: {
            lookup:
            while (true) {
                do {
                    // A null name means every prefix failed, and breaking out of search jumps to
                    // the throw, whose message then reads failed to guess class: null.
                    if (fullName == null) {
                        break search;
                    }

                    try {
                        f = Class.forName(fullName);
                    } catch (ClassNotFoundException ignore) {
                        f = null;
                    }

                    if (f == null) {
                        // Example: miui.os.Build fails, so Build is pushed and miui.os is tried;
                        // if that fails, os is pushed and miui is tried; miui has no dot, so i is
                        // -1 and the search ends.
                        int i = fullName.lastIndexOf('.');
                        if (i <= 0 || i >= fullName.length() - 1) {
                            fullName = null;
                            continue lookup;
                        }

                        // The stack holds the stripped segments so that they pop back in order,
                        // outermost first.
                        backup.add(fullName.substring(i + 1));
                        fullName = fullName.substring(0, i);
                    } else {
                        // Each popped segment must match a public member class of the current
                        // class by simple name; a miss leaves f null and ends the walk, and the
                        // throw then reports the outer name that did load.
                        while (!backup.isEmpty() && f != null) {
                            Class<?>[] cs = f.getClasses();
                            String tgt = backup.pop();
                            f = null;

                            for (Class<?> c : cs) {
                                if (c.getSimpleName().equals(tgt)) {
                                    f = c;
                                }
                            }
                        }
                        break lookup;
                    }
                } while (true);
            }
        }

        if (f == null) {
            throw new ClassNotFoundException("failed to guess class: " + fullName);
        }

        return f;
    }
}
