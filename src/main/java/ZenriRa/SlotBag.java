/*
 * Holds five packet writers, of which only the last is ever read, through lastValue.
 */
package ZenriRa;

public class SlotBag implements Cloneable {
    private PacketWriter primaryBucket = new PacketWriter();
    private PacketWriter secondaryBucket = new PacketWriter();
    private PacketWriter tertiaryBucket = new PacketWriter();
    private PacketWriter quaternaryBucket = new PacketWriter();
    private PacketWriter quinaryBucket = new PacketWriter();
    public String lastValue() {
        return quinaryBucket.getValue();
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references, so a clone shares the same writer instances with
        // the original.
        return super.clone();
    }

}
