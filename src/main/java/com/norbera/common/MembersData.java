package com.norbera.common;

/**
 * One member row, in the same columns as a speaker row.
 */
public class MembersData extends SpeakerData
{
}
