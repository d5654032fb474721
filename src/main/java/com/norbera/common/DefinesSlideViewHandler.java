package com.norbera.common;

/**
 * Marks a screen that can host slide views (implemented by NorbeRaActivity); nothing calls it.
 */
public interface DefinesSlideViewHandler {
}
