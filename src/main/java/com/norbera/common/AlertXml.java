package com.norbera.common;

/**
 * The alerts file (alert.xml): Media-format items with start and stop date-times.
 */
public class AlertXml extends MediaXml
{
	public AlertXml(String stage, String baseTableName)
	{
		super(stage, baseTableName);
	}
}
