package ZenriRa;

/**
 * Base of the string-to-key specifiers; hashOutput takes one digest of up to 64 bytes.
 */
abstract class AbstractS2K {
    protected byte[] hashOutput = new byte[64];
}
