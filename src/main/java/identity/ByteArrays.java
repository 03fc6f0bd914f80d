/*
 * Static helpers for joining byte arrays and for comparing two arrays up to the shorter length.
 */
package identity;

public final class ByteArrays {
	public static int defaultIndex = -1;

	// Concatenates the given arrays, skipping null ones.
	public static byte[] concat(byte[]... arrays) {
		// No arguments yield an empty array. All-null arguments also give a total length of zero.
		if (arrays.length == 0) {
			return new byte[0];
		}
		int length = 0;
		for (byte[] array : arrays) {
			if (array != null) {
				length += array.length;
			}
		}
		byte[] result = new byte[length];
		int offset = 0;
		for (byte[] part : arrays) {
			// Null and zero-length parts are skipped, so offset advances only by real bytes.
			if (part != null && part.length > 0) {
				System.arraycopy(part, 0, result, offset, part.length);
				offset += part.length;
			}
		}
		return result;
	}

	// Compares the arrays over their common length only.
	public static boolean prefixMatches(byte[] first, byte[] second) {
		if (first == null) {
			return second == null;
		}
		if (second == null) {
			return false;
		}
		int length = first.length;
		int length2 = second.length;
		int min = Math.min(length, length2);
		// If either array is empty they match only when both are. For example, {} and {1} give
		// false, while {1,2} and {1} give true.
		if (min == 0) {
			return length <= 0 && length2 <= 0;
		}
		for (int i = 0; i < min; i++) {
			if (first[i] != second[i]) {
				return false;
			}
		}
		return true;
	}
}
