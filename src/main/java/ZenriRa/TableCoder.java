package ZenriRa;

/**
 * Decodes each block with a code table built once from treeData at construction.
 */
class TableCoder extends BlockCoder
{
    private int[] table = new int[120];

    private int bitCount = 10;

    private int windowBits = 16;

    TableCoder(byte[] treeData, byte[] blockData, int tableLength, int dstOffset, int dstIndex, int dstLength)
    {
        super(blockData, dstIndex, dstIndex, tableLength, dstOffset, dstLength);

        // windowBits comes from dstIndex. bitCount is the value returned by CodeTable.build for
        // that width.
        this.windowBits = dstIndex;
        this.bitCount = CodeTable.build(treeData, this.windowBits, this.table, new int[120]);

        this.tableReady = true;
        this.active = true;        
    }
    
    @Override
    protected void flushBlock() throws Exception 
    {
        CodeTable.decode(this.buffer, this.table, this.bitCount, this.windowBits);
    }
}
