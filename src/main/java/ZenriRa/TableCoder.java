package ZenriRa;

/**
 * Runs the forward cipher on each block, with a key schedule built once from key at construction.
 */
class TableCoder extends CipherBase
{
    private int[] schedule = new int[120];

    private int roundCount = 10;

    private int blockSize = 16;

    TableCoder(byte[] key, byte[] iv, int padding, int mode, int blockSize, int direction)
    {
        super(iv, blockSize, blockSize, padding, mode, direction);

        // roundCount is the number of rounds CipherUtil.keySchedule returns for this key and block
        // size.
        this.blockSize = blockSize;
        this.roundCount = CipherUtil.keySchedule(key, this.blockSize, this.schedule, new int[120]);

        this.keyed = true;
        this.ready = true;        
    }
    
    @Override
    protected void processBlock() throws Exception 
    {
        CipherUtil.encryptBlock(this.data, this.schedule, this.roundCount, this.blockSize);
    }
}
