/*
 * Makes each new, empty Record through one static method.
 */
package ZenriRa;

class RecordFactory {
    static Record create() {
        return new Record();
    }
}
