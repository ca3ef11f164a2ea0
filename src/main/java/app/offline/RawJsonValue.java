/*
 * Holds a ready-made JSON string and returns it unchanged from toJson.
 */
package app.offline;

import json.JsonResult;

public class RawJsonValue implements JsonResult
{
	private String json = "";
	
	public RawJsonValue(String json)
	{
		this.json = json;
	}
	
	@Override
	public String toJson()
	{
		return json;
	}
}
