package ZenriRa;

/**
 * A link node that leads to alternatives.
 */
class ChoiceLink implements Node {
}
