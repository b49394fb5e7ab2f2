package net.selsavan.eisdigital.adapter;

/**
 * Told by a list adapter each time a row is bound, e.g. to show a "load more" footer at the last
 * row.
 */
public interface MyRecyclerPositionHandler {

    /**
     * position is the bound row, itemCount the adapter's current row count.
     */
    void newRowAdded(int position, int itemCount);
}
