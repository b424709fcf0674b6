// Stand-in for org.askerov.dynamicgrid (DynamicGrid library, not served by Maven Central): what a
// grid adapter offers so that DynamicGridView can move its items.
package org.askerov.dynamicgrid;

public interface DynamicGridAdapterInterface {

    void reorderItems(int originalPosition, int newPosition);

    boolean canReorder(int position);
}
