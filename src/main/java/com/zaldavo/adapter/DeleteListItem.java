/*
 * Carries one recording's data for the delete list: an icon held as a plain Object that the
 * adapter casts to Drawable, the file name, the full path, and a flag that the row's checkbox sets
 * when the file is chosen for deletion.
 */
package com.zaldavo.adapter;

public class DeleteListItem 
{
	private Object  icon;
	private String fileName;
	private String filePath;
	private boolean selected;
	
	public DeleteListItem() 
	{
		super();
	}
	
	public DeleteListItem(Object icon, String fileName, String filePath, boolean selected)
	{
		super();
		this.icon = icon;
		this.fileName = fileName;
		this.filePath=filePath;
		this.selected=selected;
	}
	public Object getIcon() 
	{
		return icon;
	}
	public String getFileName() 
	{
		return fileName;
	}
	public String getFilePath()
	{
		return filePath;
	}
	public void setIcon(Object icon) 
	{
		this.icon = icon;
	}
	public void setFileName(String fileName) 
	{
		this.fileName=fileName;
	}
	public void setFilePath(String filePath) 
	{
		this.filePath=filePath;
	}
	public boolean isSelected() 
	{
		return selected;
	}
	public void setSelected(boolean selected)
	{
		this.selected=selected;
	}
}
