package com.zaldavo.adapter;

/**
 * Day header of the play list; the sectioned adapters show its title in list_item_section.
 */
public class SectionItem implements Item
{
	private final String title;

	public SectionItem(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	@Override
	public boolean isSection()
	{
		// Always true, so adapters lay this item out as a header.
		return true;
	}
}
