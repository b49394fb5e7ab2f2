package net.selsavan.eisdigital.adapter;

/**
 * Told by a list adapter when a row is tapped.
 */
public interface MyRowClickHandler {

    void onClicked(int position);
}
