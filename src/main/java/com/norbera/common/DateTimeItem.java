package com.norbera.common;

/**
 * One entry of the schedule day view: a scheduled session or a personal meeting. Dates are agenda
 * date strings (AgendaTable.GetDayDate), times "HH:MM:SS". personal is "true" for a meeting, "" for
 * a session.
 */
public class DateTimeItem
{
	private String date     = "";
	private String start    = "";
	private String stop     = "";
	private String title    = "";
	private String id       = "";
	private String location = "";
	private String category = "";
	private String personal = "";

	public void Init(String date, String start, String stop, String title, String id, String location, String category, String personal)
	{
		this.date     = date;
		this.start    = start;
		this.stop     = stop;
		this.title    = title;
		this.id       = id;
		this.location = location;
		this.category = category;
		this.personal = personal;
	}

	public String GetDate()     { return date; }
	public String GetStart()    { return start; }
	public String GetStop()     { return stop; }
	public String GetTitle()    { return title; }
	public String GetId()       { return id; }
	public String GetLocation() { return location; }
	public String GetCategory() { return category; }
	public String GetPersonal() { return personal; }
}
