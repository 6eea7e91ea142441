/*
 * Holds the parameters that turn a passphrase into a key, reads and writes them in a byte layout,
 * and performs the derivation. The type decides the layout: 0, 1 and 3 are the simple, salted and
 * iterated-salted hash schemes, 4 uses Argon2 with a 16-byte salt, and 101 is a dummy that carries
 * no salt. decode and encode mirror each other for these types, while generateKey uses the same
 * fields to fill a key buffer. The salt and Argon2 settings are mutable state, so the setters or
 * decode must run before generateKey or encode.
 */
package ZenriRa;

public class StringToKey extends AbstractS2K {

    private int type;
    private int hashAlgorithm;
    /**
     * A single coded byte expanded by expandedCount, unless it is 256 or more, in which case it is
     * the byte count itself.
     */
    private int iterationCount;
    private Argon2Params argon2Params = new Argon2Params();
    /**
     * Eight bytes for the salted schemes, 16 for Argon2.
     */
    private SecretBytes salt = new SecretBytes();
    /**
     * Reused text buffer that toString rebuilds on each call.
     */
    private PacketWriter description = new PacketWriter();

    /**
     * Defaults to the iterated-salted scheme with hash id 2, coded count 0x60 (65536 bytes) and a
     * fresh random 8-byte salt; switching to type 4 needs a 16-byte salt from randomizeSalt or
     * setFullParameters.
     */
    public StringToKey() {
        this.type = 3;
        this.hashAlgorithm = 2;
        this.iterationCount = 0x60;
        this.salt.clear();
        CryptoUtils.fillRandom(this.salt, 8);
    }

    /**
     * Returns the number of bytes consumed, including the type byte: 2 for type 0, 10 for type 1,
     * 11 for type 3, 20 for type 4 and 6 for type 101.
     */
    public int decode(byte[] data, int offset) throws S2KException {
        if (data == null || data.length <= offset) {
            throw new S2KException(105, CryptoUtils.errorMessage(105));
        }

        int bytesProcessed = 1;
        this.type = data[offset++] & 0xFF;

        if (this.type == 4) {
            // The Argon2 layout after the type byte is 16 salt bytes, then iterations, parallelism
            // and the memory exponent, 19 bytes in all.
            requireBytes(data, offset, 19);
            int encodedM = data[offset + 18] & 0xFF;
            // Capping the exponent at 30 keeps 1 << encodedM in generateKey a positive int.
            if (encodedM > 30) {
                throw new S2KException(105, CryptoUtils.errorMessage(105));
            }
            this.salt.setBytes(ByteUtils.copyBytes(data, offset, 16), 16);
            offset += 16;
            this.argon2Params.iterations = data[offset++] & 0xFF;
            this.argon2Params.parallelism = data[offset++] & 0xFF;
            this.argon2Params.encodedM = data[offset++] & 0xFF;
            return 20;
        }

        if (this.type >= 0) {
            requireBytes(data, offset, 1);
            bytesProcessed++;
            this.hashAlgorithm = data[offset++] & 0xFF;
        }

        if (this.type == 101) {
            // Bounds are checked inline here, so a short buffer gives the extension error rather
            // than the length error.
            if (offset + 3 < data.length &&
                data[offset] == 'G' &&
                data[offset + 1] == 'N' &&
                data[offset + 2] == 'U' &&
                data[offset + 3] == 1) {

                bytesProcessed += 4;
                return bytesProcessed;
            } else {
                throw new S2KException(112, "Unknown GNU S2K Extension.");
            }
        }

        if (this.type == 1 || this.type == 3 || this.type == 4) {
            requireBytes(data, offset, 8);
            bytesProcessed += 8;
            this.salt.setBytes(ByteUtils.copyBytes(data, offset, 8), 8);
            offset += 8;
        }

        if (this.type == 3) {
            requireBytes(data, offset, 1);
            bytesProcessed++;
            // The offset is not advanced, since nothing follows the count.
            this.iterationCount = data[offset] & 0xFF;
        }

        return bytesProcessed;
    }

    private static void requireBytes(byte[] data, int offset, int count) throws S2KException {
        // Written as a subtraction so that a large count cannot overflow offset + count.
        if (offset < 0 || data.length - offset < count) {
            throw new S2KException(105, CryptoUtils.errorMessage(105));
        }
    }

    /**
     * Writes the same layout that decode reads, so encoding and then decoding returns the same
     * fields.
     */
    public void encode(PacketWriter writer) throws S2KException {
        writer.writeByte((byte) (this.type & 0xFF));

        if (this.type == 4) {
            writer.writeBytes(this.salt.getBytes(), 16);
            writer.writeByte((byte) (this.argon2Params.iterations & 0xFF));
            writer.writeByte((byte) (this.argon2Params.parallelism & 0xFF));
            writer.writeByte((byte) (this.argon2Params.encodedM & 0xFF));
            return;
        }

        if (this.type >= 0) {
            writer.writeByte((byte) (this.hashAlgorithm & 0xFF));
        }

        if (this.type == 101) {
            writer.append("GNU");
            writer.writeByte((byte) 1);
            return;
        }

        if (this.type >= 1) {
            writer.writeBytes(this.salt.getBytes(), 8);
        }

        if (this.type == 3) {
            writer.writeByte((byte) (this.iterationCount & 0xFF));
        }
    }

    public void setFullParameters(int type, int hashAlgorithm, int iterationCount, byte[] salt, int saltLength) {
        this.setBasicParameters(type, hashAlgorithm, iterationCount);
        this.salt.setBytes(salt, saltLength);
    }

    public void setBasicParameters(int type, int hashAlgorithm, int iterationCount) {
        this.type = type;
        this.hashAlgorithm = hashAlgorithm;
        this.iterationCount = iterationCount;
    }

    public void setArgon2Parameters(int iterations, int parallelism, int encodedM) {
        this.argon2Params.iterations = iterations;
        this.argon2Params.parallelism = parallelism;
        this.argon2Params.encodedM = encodedM;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void randomizeSalt() {
        this.salt.clear();
        CryptoUtils.fillRandom(this.salt, 16);
    }

    public boolean isGnuDummy() {
        return this.type == 101;
    }

    /**
     * keySize is in bits, and (keySize + 7) / 8 bytes are appended to keyBuffer; type 4 requires a
     * 16-byte salt and passes 1 << encodedM as the memory size, so encodedM 16 gives 65536.
     */
    public void generateKey(SecretBytes keyBuffer, String passphrase, int keySize) throws KeyException {
        SecretBytes tempBuffer = new SecretBytes();

        if (this.type == 4) {
            if (this.salt.length() != 16) {
                throw new S2KException(111, "Invalid salt length for Argon2.");
            }

            CryptoUtils.appendPassphrase(tempBuffer, passphrase);
            byte[] keyBytes = HashEngine.deriveArgon2(
                    2,
                    tempBuffer.getBytes(),
                    this.salt.getBytes(),
                    this.argon2Params.iterations,
                    1 << this.argon2Params.encodedM,
                    this.argon2Params.parallelism,
                    (keySize + 7) / 8
            );

            keyBuffer.appendBytes(keyBytes, keyBytes.length);
            return;
        }

        SecretBytes workingBuffer = new SecretBytes();

        // The salt precedes the passphrase in the hashed data for every type except 0.
        if (this.type >= 1) {
            tempBuffer.setBytes(this.salt.getBytes(), this.salt.length());
        }

        CryptoUtils.appendPassphrase(tempBuffer, passphrase);
        int preloadCount = 0;

        // Each pass first hashes preloadCount zero bytes so that passes give different digests; a
        // 256-bit key from a 20-byte digest needs two passes (40 bytes), of which 32 are kept.
        while (workingBuffer.length() * 8 < keySize) {
            byte[] preload = new byte[preloadCount];
            HashEngine hashEngine = CryptoUtils.createHash(this.hashAlgorithm);
            CryptoUtils.updateHash(hashEngine, preload, preloadCount);
            CryptoUtils.updateHash(hashEngine, tempBuffer.getBytes(), tempBuffer.length());

            if (this.type == 3) {
                // Feeds salt plus passphrase repeatedly until expandedCount bytes are hashed in
                // total, with the last copy truncated; with count 65536 and a 16-byte buffer, the
                // first update plus 4095 loop updates make exactly 65536. If the count is not
                // larger than the buffer, the buffer is hashed once, whole.
                int remaining = expandedCount() - tempBuffer.length();
                while (remaining > 0) {
                    int updateSize = tempBuffer.length() <= remaining ? tempBuffer.length() : remaining;
                    CryptoUtils.updateHashRange(hashEngine, tempBuffer.getBytes(), 0, updateSize);
                    remaining -= tempBuffer.length();
                }
            }

            CryptoUtils.finishHash(hashEngine, this.hashOutput, 0);
            CryptoUtils.appendDigest(hashEngine, workingBuffer);
            preloadCount++;
        }

        keyBuffer.appendBytes(workingBuffer.getBytes(), (keySize + 7) / 8);
    }

    // Decodes the one-byte iteration count into the number of bytes to hash
    private int expandedCount() {
        // Values of 256 or more, reachable only through the setters, are used as a literal byte
        // count.
        if (this.iterationCount >= 256) {
            return this.iterationCount;
        }

        // Example: 0x60 gives mantissa 16 and shift 12, so 65536; the largest byte, 255, gives 31
        // << 21 = 65011712.
        int mantissa = 16 + (this.iterationCount & 15);
        int shift = (this.iterationCount >> 4) + 6;
        return mantissa << shift;
    }

    @Override
    public String toString() {
        this.description.clear();

        if (this.type == 4) {
            this.description.setValue("Type: Argon2");
            this.description.append(", Salt: ");
            CryptoUtils.appendHex(this.salt.getBytes(), this.salt.length(), this.description);
            this.description.append(", Iterations: ");
            this.description.appendNumber(this.argon2Params.iterations);
            this.description.append(", Parallelism: ");
            this.description.appendNumber(this.argon2Params.parallelism);
            this.description.append(", EncodedM: ");
            this.description.appendNumber(this.argon2Params.encodedM);
            return this.description.getValue();
        }

        this.description.setValue("Type: ");

        // Types other than 0, 1, 3, 4 and 101 return a fixed text and skip the details.
        if (this.type == 0) {
            this.description.append("Simple S2K");
        } else if (this.type == 1) {
            this.description.append("Salted S2K");
        } else if (this.type == 3) {
            this.description.append("Iterated and Salted S2K");
        } else if (this.type == 101) {
            this.description.append("GNU dummy S2K");
            return this.description.getValue();
        } else {
            return "Unknown S2K";
        }

        if (this.type >= 0) {
            this.description.append(", Hash: ");
            this.description.append(CryptoUtils.hashAlgorithmName(this.hashAlgorithm));
        }

        if (this.type >= 1) {
            this.description.append(", Salt: ");
            CryptoUtils.appendHex(this.salt.getBytes(), this.salt.length(), this.description);
        }

        if (this.type == 3) {
            this.description.append(", Count: ");
            this.description.appendNumber(this.iterationCount);
            this.description.append(", real is: ");
            this.description.appendNumber(expandedCount());
        }

        return this.description.getValue();
    }

    /**
     * Copies every field, so both objects hold the same parameters afterwards.
     */
    public void copyFrom(StringToKey other) {
        this.type = other.type;
        this.hashAlgorithm = other.hashAlgorithm;
        this.iterationCount = other.iterationCount;
        this.argon2Params.iterations = other.argon2Params.iterations;
        this.argon2Params.parallelism = other.argon2Params.parallelism;
        this.argon2Params.encodedM = other.argon2Params.encodedM;
        this.salt.assign(other.salt);
        this.description.assign(other.description);
    }
}
