/*
 * Converts bytes to lowercase hexadecimal text, two digits per byte and optionally
 * hyphen-separated; the shorter overloads pass the whole array and no hyphens.
 */
package rdr;

public class HexOutStream {

  public static String binToHexStr(byte[] bin) {
    return binToHexStr(bin, bin.length);
  }

  public static String binToHexStr(byte[] bin, int length) {
    return binToHexStr(bin, length, false);
  }

  public static String binToHexStr(byte[] bin, int length, boolean hyphens) {
    char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7',
                     '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    // Hyphens go only between bytes, so three bytes give 6 digits plus 2 hyphens, 8 chars.
    int l = length * 2;
    if (hyphens)
      l += length - 1;
    char[] result = new char[l];
    int j = 0;
    for (int i = 0; i < length; i++) {
      if (hyphens && i != 0)
	result[j++] = '-';
      int b = bin[i] & 0xFF;
      result[j++] = digits[b / 16];
      result[j++] = digits[b % 16];
    }
    return new String(result);
  }

}
