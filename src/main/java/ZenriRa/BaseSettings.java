package ZenriRa;

/**
 * Settings with a buffer size; subclasses set their own defaults.
 */
class BaseSettings {
    protected int bufferSize;
}
