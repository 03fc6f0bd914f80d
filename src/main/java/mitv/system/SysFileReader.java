package mitv.system;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class SysFileReader {
    /**
     * The first line of a (sysfs) file, or null when it cannot be read.
     */
    public static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
