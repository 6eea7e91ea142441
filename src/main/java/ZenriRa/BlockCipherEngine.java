/*
 * Block cipher transform built on CipherBase. The constructor derives the round keys once, and
 * processBlock transforms the block buffered in this.data. The same mode test chooses both which
 * key schedule half is kept and whether blocks are encrypted or decrypted, so the two tests must
 * stay in step.
 */
package ZenriRa;

class BlockCipherEngine extends CipherBase {
  private int[] schedule = new int[30 * 4];
  private int blockSize = 16;
  private int roundCount = 10;

  BlockCipherEngine(byte[] key, byte[] iv, int padding, int mode, int blockSize, int direction) {
    super(iv, blockSize, blockSize, padding, mode, direction);

    this.blockSize = blockSize;

    // modes 3 and 4 keep the other half of the generated key schedule
    if (this.mode != 4 && this.mode != 3) {
      this.roundCount = CipherUtil.keySchedule(key, blockSize, new int[30 * 4], this.schedule);
    } else {
      this.roundCount = CipherUtil.keySchedule(key, blockSize, this.schedule, new int[30 * 4]);
    }

    this.keyed = true;
    this.ready = true;
  }

  @Override
  protected void processBlock() throws Exception {
    if (this.mode != 4 && this.mode != 3) {
      CipherUtil.decryptBlock(this.data, this.schedule, this.roundCount, this.blockSize);
    } else {
      CipherUtil.encryptBlock(this.data, this.schedule, this.roundCount, this.blockSize);
    }
  }
}
