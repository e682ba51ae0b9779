package co.obrenex.edata.interfaces;

/**
 * Handed to the lower data layers so they can report a cache change back up. EDataBoundary
 * implements it and relays the string to its listeners.
 */
public interface GenericInterface {
    public void onCacheChanged(String message);
}
