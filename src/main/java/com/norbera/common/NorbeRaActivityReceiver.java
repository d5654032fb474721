package com.norbera.common;

/**
 * Type of NorbeRaActivity's field "receiver". Nothing in the app registers, creates or reads
 * one, so it has no members.
 */
public class NorbeRaActivityReceiver
{
}
