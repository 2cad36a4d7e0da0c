package crypto;

/**
 * One-time signature (WOTS+, Winternitz 16) sizes for a digest of digestSize bytes: a public key
 * is chainCount chain ends, each digestSize bytes.
 */
public final class SignatureParams {
    public final int digestSize;
    public final int chainCount;

    public SignatureParams(int digestSize) {
        this.digestSize = digestSize;
        // len1 chains carry the message in 4-bit digits, len2 the checksum of len1 * 15 at most
        int len1 = digestSize * 2;
        int len2 = (31 - Integer.numberOfLeadingZeros(len1 * 15)) / 4 + 1;
        this.chainCount = len1 + len2;
    }
}
