package com.norbera.common;

/**
 * The organisations of the sessions (agenda_exhibitor_index orgid): the exhibitors table, in OrgData rows.
 */
public class OrgTable extends ExhibitorsTable
{
	OrgTable(NorbeRaDatabase database, String name)
	{
		super(database, name);
	}

	@Override
	public TableData CreateDataObject()
	{
		return new OrgData();
	}
}
