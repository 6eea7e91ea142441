/*
 * Pair of values, each read from its own PacketWriter. clone is shallow, so a copy shares both
 * writers with the original.
 */
package ZenriRa;

public class CredentialPair implements Cloneable {
  private PacketWriter first = new PacketWriter();
  private PacketWriter second = new PacketWriter();

  public String getFirst() {
    return this.first.getValue();
  }

  public String getSecond() {
    return this.second.getValue();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
