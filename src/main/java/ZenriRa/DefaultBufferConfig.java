/*
 * Settings object whose constructor sets the inherited buffer size to 128.
 */
package ZenriRa;

class DefaultBufferConfig extends BaseSettings {
    public DefaultBufferConfig() {
        this.bufferSize = 128;
    }
}
