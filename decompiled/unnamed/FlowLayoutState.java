/*
 * Passes a map node and an iterator array unchanged to MapNodeIterator.
 */
package unnamed;

public final class FlowLayoutState extends MapNodeIterator {
    public FlowLayoutState(MapNode onClick, ReadOnlyArrayIterator[] onLongClick) {
        super(onClick, onLongClick);
    }
}
