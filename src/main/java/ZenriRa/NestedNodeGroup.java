/*
 * Expanding group with an empty name that matches through evaluate, always reports a child offset
 * of zero, and adds nested groups of its own kind directly with add instead of through the base
 * addChild.
 */
package ZenriRa;

class NestedNodeGroup extends ExpandingGroup {

    public NestedNodeGroup() {
        super(true, "", null, null, null);
    }

    @Override
    public int match(NodeEvent e, ParentNode parent) {
        return evaluate(e, parent);
    }

    @Override
    protected int getChildOffset(GroupNode child) {
        return 0;
    }

    @Override
    public void addChild(GroupNode child) {
        if ((child instanceof NestedNodeGroup)) {
            add(child);
        } else {
            super.addChild(child);
        }
    }
}
