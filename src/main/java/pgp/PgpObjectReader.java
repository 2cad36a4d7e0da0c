package pgp;

import java.io.IOException;

import pgpcrypto.KeyCalculator;
import pgpio.PacketStreams;

/**
 * Turns a packet stream into objects: a secret key packet (tag 5) with the packets that follow
 * it becomes a KeyRing, a marker a MarkerObject, padding and private tags an IgnoredObject, and
 * any other packet is returned as its raw PacketStreams.Packet.
 */
public final class PgpObjectReader {
    public PacketStreams input;
    public KeyCalculator calculator;

    /** The next object, or null at the end of the stream. */
    public Object nextObject() throws IOException {
        int tag = input.nextTag();
        if (tag < 0) {
            return null;
        }
        if (tag != 5) {
            PacketStreams.Packet packet = input.readPacket();
            if (tag == 10) {
                return new MarkerObject();
            }
            if (tag == 21 || tag >= 60) {
                return new IgnoredObject(tag);
            }
            return packet;
        }
        KeyRing ring = new KeyRing();
        PublicKey primary = readKey(input.readPacket().body);
        ring.keys.add(new KeyRingEntry(primary));
        // Signatures (2), trust (12), user ids (13), user attributes (17), subkeys (7, 14) and
        // padding (21) belong to this ring; any other packet starts the next object.
        for (tag = input.nextTag(); tag == 2 || tag == 7 || tag == 12 || tag == 13 || tag == 14 || tag == 17 || tag == 21; tag = input.nextTag()) {
            PacketStreams.Packet packet = input.readPacket();
            if (tag == 13) {
                primary.userIdList.add(new String(packet.body, java.nio.charset.StandardCharsets.UTF_8));
            } else if (tag == 7 || tag == 14) {
                ring.keys.add(new KeyRingEntry(readKey(packet.body)));
            }
        }
        return ring;
    }

    /** Parses the public part at the start of a key packet body and computes its key id. */
    private PublicKey readKey(byte[] body) throws IOException {
        int end = publicKeyLength(body);
        byte[] publicBody = java.util.Arrays.copyOf(body, end);
        return new PublicKey(calculator.keyId(publicBody));
    }

    /** Length of the public key fields (RFC 9580 section 5.5.2) at the start of body. */
    public static int publicKeyLength(byte[] body) throws IOException {
        if (body.length < 6) {
            throw new KeyRingFormatException("key packet too short");
        }
        int version = body[0] & 0xff;
        int algorithm = body[5] & 0xff;
        int pos = 6;
        if (version == 5 || version == 6) {
            if (body.length < 10) {
                throw new KeyRingFormatException("key packet too short");
            }
            int count = ((body[6] & 0xff) << 24) | ((body[7] & 0xff) << 16) | ((body[8] & 0xff) << 8) | (body[9] & 0xff);
            pos = 10 + count;
        } else if (version == 4) {
            switch (algorithm) {
                case 1: case 2: case 3:
                    pos = skipMpis(body, pos, 2);
                    break;
                case 16: case 20:
                    pos = skipMpis(body, pos, 3);
                    break;
                case 17:
                    pos = skipMpis(body, pos, 4);
                    break;
                case 19: case 22:
                    pos = skipMpis(body, skipOid(body, pos), 1);
                    break;
                case 18:
                    pos = skipMpis(body, skipOid(body, pos), 1);
                    pos = check(body, pos + 1 + (pos < body.length ? body[pos] & 0xff : 0));
                    break;
                case 25: case 27:
                    pos = check(body, pos + 32);
                    break;
                case 26:
                    pos = check(body, pos + 56);
                    break;
                case 28:
                    pos = check(body, pos + 57);
                    break;
                default:
                    throw new KeyRingFormatException("unknown public key algorithm " + algorithm);
            }
        } else {
            throw new KeyRingFormatException("unsupported key version " + version);
        }
        return check(body, pos);
    }

    private static int skipOid(byte[] body, int pos) throws IOException {
        check(body, pos + 1);
        return check(body, pos + 1 + (body[pos] & 0xff));
    }

    private static int skipMpis(byte[] body, int pos, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            check(body, pos + 2);
            int bits = ((body[pos] & 0xff) << 8) | (body[pos + 1] & 0xff);
            pos = check(body, pos + 2 + (bits + 7) / 8);
        }
        return pos;
    }

    private static int check(byte[] body, int pos) throws IOException {
        if (pos > body.length) {
            throw new KeyRingFormatException("key packet truncated");
        }
        return pos;
    }
}
