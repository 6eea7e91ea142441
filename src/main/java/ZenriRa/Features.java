package ZenriRa;

/**
 * Optional parts of the library; each is on when the class-path resource it names is present.
 */
enum Features {
    /** Text from the resource catalogue. */
    resources("/ZenriRa/resources.properties");

    final String resource;

    Features(String resource) {
        this.resource = resource;
    }
}
