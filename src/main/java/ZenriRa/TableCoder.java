package ZenriRa;

/**
 * Decodes each block with a code table built once from treeData at construction.
 */
class TableCoder extends CipherBase
{
    private int[] table = new int[120];

    private int bitCount = 10;

    private int windowBits = 16;

    TableCoder(byte[] treeData, byte[] blockData, int tableLength, int dstOffset, int dstIndex, int dstLength)
    {
        super(blockData, dstIndex, dstIndex, tableLength, dstOffset, dstLength);

        // windowBits comes from dstIndex. bitCount is the value returned by CipherUtil.keySchedule for
        // that width.
        this.windowBits = dstIndex;
        this.bitCount = CipherUtil.keySchedule(treeData, this.windowBits, this.table, new int[120]);

        this.keyed = true;
        this.ready = true;        
    }
    
    @Override
    protected void processBlock() throws Exception 
    {
        CipherUtil.encryptBlock(this.data, this.table, this.bitCount, this.windowBits);
    }
}
