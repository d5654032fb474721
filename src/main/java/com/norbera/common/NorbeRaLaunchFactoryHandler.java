package com.norbera.common;

/**
 * Marks the caller that NorbeRaLaunchFactory launches screens for.
 */
public interface NorbeRaLaunchFactoryHandler {
}
