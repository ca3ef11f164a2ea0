/*
 * Reads and changes the offline counter on the PelreTecDevice returned by the manager's
 * getSerialKey. Each method forwards to that device and turns a PelreTecException into a printed
 * trace and a false or 0 result.
 */
package app.offline;

import syvavex.PelreTecDevice;
import syvavex.PelreTecException;
import valnovia.ValnoViaManager;

public class OfflineStore
{
	private PelreTecDevice store = null;
	
	public OfflineStore()
	{
		this.store = ValnoViaManager.getInstance().getSerialKey();
	}
	
	public boolean hasOfflineReports()
	{
		try
		{
			int offlineCounter = store.getOfflineCounter();
			
			return offlineCounter > 0;
		}
		catch(PelreTecException e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	public int getOfflineCount()
	{
		try
		{
			return store.getOfflineCounter();
		}
		catch(PelreTecException e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	
	/**
	 * Each call decrements the device counter and returns what the device reports, so reading this
	 * value changes the count.
	 */
	public int getPendingCount()
	{
		try
		{
			return store.decrementOfflineCounter();
		}
		catch(PelreTecException e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Each call increments the device counter and returns the device's result.
	 */
	public int getNewCount()
	{
		try
		{
			return store.incrementOfflineCounter();
		}
		catch(PelreTecException e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	
}
