/*
 * Concrete handler that adds nothing to HandlerBase and inherits all of its behavior.
 */
package ZenriRa;

public class DefaultHandler extends HandlerBase {

}
