/*
 * Decodes standard Base64 text into bytes without relying on a platform codec. A static block
 * fills a 128-entry lookup table from ASCII to 6-bit value, and decode first compacts away
 * whitespace, then converts full four-character groups, then handles the last group with its "="
 * padding. Any malformed input makes decode return null instead of throwing.
 */
package com.jaltevia.core;

public class Base64Decoder {
    /**
     * {@code byte} array used for decoding, look up the ASCII value of the base64 value and the
     * decoded value, e.g. A[65] = 0, Z[90] = 25,a[97]=26, z[122]=51 etc. <strong>Note:</strong>
     * Anything that is not a base64 character has the value -1 on it.
     */
    private static final byte[] decodeTable = new byte[128];

    /**
     * Table for looking up the base64 character of a 6-bit value.
     */
    private static final char[] encodeTable = new char[64];

    static {
        // Every code not filled in below stays -1, which isValidBase64Char reads as "not Base64".
        for (int i = 0; i < 128; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (char) ('0' + j);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * Decode a combination of four octets and save into three octets.
     *
     * @param data base64 encoded String instance.
     * @return Decoded data, or {@code null} if the data is {@code null} or not valid base64.
     */
    public static byte[] decode(String data) {
        if (data == null) {
            return null;
        }
        char[] base64Data = data.toCharArray();
        // The array is compacted in place; characters past len are leftovers and are never read.
        int len = stripWhitespace(base64Data);

        // Length is counted after whitespace removal, so "QQ==\n" counts as 4 and is accepted.
        if (len % 4 != 0) {
            return null;
        }

        int numberQuadruple = len / 4;
        // Empty or whitespace-only input gives an empty array, not null.
        if (numberQuadruple == 0) {
            return new byte[0];
        }

        int i = 0;
        int dataIndex = 0;
        // Sized for full groups; when the last group has padding, a shorter copy is returned
        // instead.
        byte[] decodedData = new byte[numberQuadruple * 3];
        byte b1, b2, b3, b4;
        char c1, c2, c3, c4;
        int currNumberQuadruple = 0;
        // Every group except the last is decoded here, because only the last one may contain "=".
        for (currNumberQuadruple = 0; currNumberQuadruple < numberQuadruple - 1; currNumberQuadruple++) {

            c1 = base64Data[i++];
            c2 = base64Data[i++];
            c3 = base64Data[i++];
            c4 = base64Data[i++];

            // Non-short-circuit "|" checks all four characters, but any single invalid one rejects
            // the whole input.
            if (!isValidBase64Char(c1) | !isValidBase64Char(c2)
                    | !isValidBase64Char(c3) | !isValidBase64Char(c4)) {
                return null;
            }

            b1 = decodeTable[c1];
            b2 = decodeTable[c2];
            b3 = decodeTable[c3];
            b4 = decodeTable[c4];

            // Casting to byte drops the bits shifted past 8, so each line keeps exactly one octet
            // of the 24-bit group.
            decodedData[dataIndex++] = (byte) (b1 << 2 | b2 >> 4);
            // 0xf ==> 0000 1111
            decodedData[dataIndex++] = (byte) ((b2 & 0xf) << 4 | ((b3 >> 2) & 0xf));
            decodedData[dataIndex++] = (byte) (b3 << 6 | b4);
        }
        byte[] lastData = null;

        c1 = base64Data[i++];
        c2 = base64Data[i++];
        // If either of the first two characters is not Base64, for example "=", lastData is still
        // null and null is returned.
        if (isValidBase64Char(c1)
                && isValidBase64Char(c2)) { // 12 bits = two base64 chars.

            b1 = decodeTable[c1];
            b2 = decodeTable[c2];

            c3 = base64Data[i++];
            c4 = base64Data[i++];
            if (isValidBase64Char(c3)
                    && isValidBase64Char(c4)) {
                b3 = decodeTable[c3];
                b4 = decodeTable[c4];

                decodedData[dataIndex++] = (byte) (b1 << 2 | b2 >> 4); // 6 bits to one octet
                decodedData[dataIndex++] = (byte) ((b2 & 0xf) << 4 | ((b3 >> 2) & 0xf)); // 6 bits to one octet
                decodedData[dataIndex++] = (byte) (b3 << 6 | b4);
                lastData = decodedData;

            } else if (isPadding(c3) && isPadding(c4)) { // two "==" represent that
                // 12 bits only has one
                // octet.
                if ((b2 & 0xf) != 0) {// 12 bits represent one octet, but b2 has 4 bits.
                    return null;
                }

                // dataIndex here equals currNumberQuadruple * 3, so the new byte lands right after
                // the copied full groups.
                lastData = new byte[currNumberQuadruple * 3 + 1];
                System.arraycopy(decodedData, 0, lastData, 0,
                        currNumberQuadruple * 3);
                lastData[dataIndex] = (byte) (b1 << 2 | b2 >> 4);

            } else if (!isPadding(c3) && isPadding(c4)) { // One "=" represent
                // that 18 bits has two
                // octets.
                b3 = decodeTable[c3];
                if ((b3 & 0x3) != 0) {// 18 bits represent two octet, but b3 has
                    // 6 bits.
                    return null;
                }

                lastData = new byte[currNumberQuadruple * 3 + 2];
                System.arraycopy(decodedData, 0, lastData, 0,
                        currNumberQuadruple * 3);
                lastData[dataIndex] = (byte) (b1 << 2 | b2 >> 4); // 6 bits to one octet
                lastData[dataIndex + 1] = (byte) ((b2 & 0xf) << 4 | ((b3 >> 2) & 0xf)); // 6 bits to one octet
            }

            // Any other mix in the last group, such as "=" followed by a data character, leaves
            // lastData null.
            return lastData;
        }

        return lastData;
    }

    /**
     * Validate whether it is base64 value.
     */
    protected static boolean isValidBase64Char(char value) {
        // The < 128 test comes first so that non-ASCII characters never index past the table.
        return value < 128 && decodeTable[value] != -1;
    }

    /**
     * Validate whether it is the padding character.
     */
    protected static boolean isPadding(char value) {
        return value == '=';
    }

    /**
     * Validate whether it is whitespace character.
     */
    protected static boolean isWhitespace(char value) {
        return value == ' ' || value == '\r' || value == '\n' || value == '\t';
    }

    /**
     * Removes whitespace characters in place, moving the remaining characters to the front.
     *
     * @param base64Data The data to strip whitespace from
     * @return The number of characters left after stripping.
     */
    protected static int stripWhitespace(char base64Data[]) {
        if (base64Data == null) {
            return 0;
        }
        int numberStripped = 0;
        // Non-whitespace characters move left by the number of whitespace characters seen so far,
        // keeping their order.
        for (int i = 0, length = base64Data.length; i < length; i++) {
            if (isWhitespace(base64Data[i])) {
                numberStripped++;
            } else {
                base64Data[i - numberStripped] = base64Data[i];
            }
        }
        return base64Data.length - numberStripped;
    }

}
