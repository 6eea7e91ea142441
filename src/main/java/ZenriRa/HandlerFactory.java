/*
 * Maps a numeric type to a handler: 91, 92 and 93 give SpecialHandler, all other values
 * DefaultHandler.
 */
package ZenriRa;

class HandlerFactory {
    static Handler create(int type) {
        switch (type) {
            case 91:
            case 92:
            case 93:
                return new SpecialHandler();
            default:
                return new DefaultHandler();
        }
    }
}
