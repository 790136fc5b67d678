/*
 * Lets list adapters tell section headers from recordings: true means the entry is cast to
 * SectionItem.
 */
package com.zaldavo.adapter;

public interface Item
{
	public boolean isSection();
}
