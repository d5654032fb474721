package com.norbera.common;

/**
 * Type held by the web screens (setWebViewReceiver / getWebViewReceiver). Nothing in the app
 * creates one or calls it, so it has no members.
 */
public class NorbeRaWebViewReceiver
{
}
