package com.zaldavo.adapter;

/**
 * Row model of the contact pickers and of the ignore and record-only lists. The icon is the
 * contact picture that the list adapters load once and cache here.
 */
public class AddOrIgnoreContactsListItems
{
	/**
	 * Null until an adapter loads and caches the picture.
	 */
	private Object icon;
	private String contactName;
	private String phoneNumber;
	/**
	 * False on creation; the pickers' checkboxes set it.
	 */
	private boolean selected;

	public AddOrIgnoreContactsListItems(String contactName, String phoneNumber)
	{
		this.contactName = contactName;
		// The number has no setter, so it is fixed once the row is built.
		this.phoneNumber = phoneNumber;
	}

	public Object getIcon()
	{
		return icon;
	}

	public void setIcon(Object icon)
	{
		this.icon = icon;
	}

	public String getContactName()
	{
		return contactName;
	}

	public void setContactName(String contactName)
	{
		this.contactName = contactName;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
