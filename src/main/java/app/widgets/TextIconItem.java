package app.widgets;

import javax.swing.Icon;

// Holds a text together with an icon
public class TextIconItem
{
	String	text;
	Icon	icon;

	public TextIconItem(String text, Icon icon)
	{
		this.text = text;
		this.icon = icon;
	}

	public String getText()
	{
		return text;
	}
	
	public Icon getIcon()
	{
		return icon;
	}
	
	@Override
	public String toString()
	{
		return text;
	}
}
