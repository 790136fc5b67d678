package com.zaldavo.adapter;

/**
 * One row of the recording's options list: a drawable id and its title.
 */
public class OptionsItem
{
	private int icon;
	private String text;

	/**
	 * Leaves icon at 0 and text null until the setters run.
	 */
	public OptionsItem()
	{
	}

	public OptionsItem(int icon, String text)
	{
		this.icon = icon;
		this.text = text;
	}

	public int getIcon()
	{
		return icon;
	}

	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
