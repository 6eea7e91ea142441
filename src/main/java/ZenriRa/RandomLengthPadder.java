/*
 * Writes padding of random length: the last of 100 random bytes taken mod 100, with 0 replaced by
 * 3, gives 1 to 99.
 */
package ZenriRa;

class RandomLengthPadder extends PaddingBase {

    public RandomLengthPadder() {
        setBlockSize(21);
    }

    public void generatePadding() {
        SecretBytes rand = new SecretBytes();
        CryptoUtils.fillRandom(rand, 100);
        int pad = (rand.getByte(99) & 0xFF) % 100;
        if (pad == 0) pad = 3;
        writePadding(rand.getBytes(), pad);
    }
}
