/*
 * Turns OpenPGP input into a stream of raw packet bytes. decoderStream buffers the whole input,
 * passes binary data through unchanged, and otherwise finds the first armour block, joins and
 * Base64-decodes its body, and checks it against crc24 when a checksum line is present. Armour
 * that cannot be found, ended or decoded is thrown as KeyRingFormatException.
 */
package pgp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Opens OpenPGP data that is either binary or ASCII-armoured (RFC 9580 section 6). */
public final class PgpStreams {
    private PgpStreams() {
    }

    /**
     * Binary data (first byte with the high bit set) is returned as is. Armoured data is decoded
     * from its first "-----BEGIN PGP" block; a CRC-24 checksum line, when present, must match.
     */
    public static InputStream decoderStream(InputStream in) throws IOException {
        // The whole input is read into memory, so the caller's stream is consumed to its end even
        // though only the first armour block is used.
        byte[] data = in.readAllBytes();
        int start = 0;
        // Leading whitespace is skipped so that binary data after a stray newline is still
        // recognised; a byte with the high bit set widens to a negative int, which is not
        // whitespace, so the loop stops there.
        while (start < data.length && Character.isWhitespace(data[start])) {
            start++;
        }
        // Packet headers always have bit 7 set while armour is ASCII text, so a first byte such as
        // 0x99 returns the bytes from that offset unchanged.
        if (start < data.length && (data[start] & 0x80) != 0) {
            return new ByteArrayInputStream(data, start, data.length - start);
        }
        // The split accepts both LF and CRLF line ends.
        String[] lines = new String(data, StandardCharsets.UTF_8).split("\r?\n");
        int i = 0;
        while (i < lines.length && !lines[i].trim().startsWith("-----BEGIN PGP")) {
            i++;
        }
        if (i == lines.length) {
            throw new KeyRingFormatException("no armour header found");
        }
        // Armour headers ("Key: value") run up to the first blank line.
        for (i++; i < lines.length && !lines[i].trim().isEmpty() && lines[i].contains(": "); i++) {
        }
        StringBuilder base64 = new StringBuilder();
        String checksum = null;
        for (; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("-----END")) {
                break;
            }
            // A checksum line is "=" plus four Base64 characters, which decode to exactly the
            // three CRC bytes; every other line before the tail counts as body.
            if (line.startsWith("=") && line.length() == 5) {
                checksum = line.substring(1);
            } else {
                base64.append(line);
            }
        }
        // Running out of lines without an "-----END" line means the block is incomplete.
        if (i == lines.length) {
            throw new KeyRingFormatException("armour tail missing");
        }
        byte[] decoded;
        try {
            // The basic decoder rejects whitespace, which is why each line was trimmed before
            // being appended.
            decoded = Base64.getDecoder().decode(base64.toString());
        } catch (IllegalArgumentException e) {
            throw new KeyRingFormatException("invalid armour: " + e.getMessage());
        }
        if (checksum != null) {
            byte[] crc = Base64.getDecoder().decode(checksum);
            // The three checksum bytes are read big-endian into one 24-bit value.
            int expected = ((crc[0] & 0xff) << 16) | ((crc[1] & 0xff) << 8) | (crc[2] & 0xff);
            if (expected != crc24(decoded)) {
                throw new KeyRingFormatException("armour checksum mismatch");
            }
        }
        return new ByteArrayInputStream(decoded);
    }

    /**
     * OpenPGP armour CRC-24, processed most significant bit first: start value 0xB704CE, generator
     * 0x1864CFB. Each byte is XORed into bits 16..23, then eight shifts follow, and whenever bit
     * 24 becomes set the generator, which also has bit 24, clears it. The final mask keeps 24
     * bits, so an empty array yields 0xB704CE.
     */
    public static int crc24(byte[] data) {
        int crc = 0xB704CE;
        for (byte b : data) {
            crc ^= (b & 0xff) << 16;
            for (int i = 0; i < 8; i++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) {
                    crc ^= 0x1864CFB;
                }
            }
        }
        return crc & 0xFFFFFF;
    }
}
