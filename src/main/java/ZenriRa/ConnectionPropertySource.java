package ZenriRa;

/**
 * A table of connection properties, 19 slots per property (see ConnectionPropertyDefinitions).
 */
interface ConnectionPropertySource {
    String[] getPropertyDefinitions();
}
