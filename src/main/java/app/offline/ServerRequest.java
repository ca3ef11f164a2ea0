/*
 * Builds JSON request bodies for four server functions (getlink, checkseal, getowner and
 * saveinspection) and reads their JSON replies. An instance is fixed to one request type at
 * construction: the matching create method returns the body, the others return null. parseResponse
 * dispatches on the same type and stores what it reads in fields exposed by the getters. A failed
 * parse returns false and tries to copy the reply's "error" integer into errorCode.
 * parseInspection works regardless of the type and rebuilds a CalibrationState from text shaped
 * like a saveinspection body.
 */
package app.offline;

import calibration2.CalibrationState;
import calibration2.CustomerData;
import calibration2.Vehicle;
import json.JsonBuilder;
import json.JsonException;
import json.JsonObject;
import json.JsonResult;

public class ServerRequest 
{
	public static final int TYPE_GET_LINK = 0;
	public static final int TYPE_CHECK_SEAL = 1;
	public static final int TYPE_GET_OWNER = 2;
	public static final int TYPE_SAVE_INSPECTION = 3;
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;
	public static final int STATE_4 = 4;
	public static final int STATE_5 = 5;
	public static final int STATE_6 = 6;
	public static final int STATE_7 = 7;
	public static final int STATE_8 = 8;
	public static final int STATE_9 = 9;
	
	// protocol version sent with every request
	private static final double SCALE = 3.0;
	
	/**
	 * Set once by the constructor. A value other than the four TYPE_ constants makes every create
	 * method return null and parseResponse return false.
	 */
	private int requestType = -1;
	/**
	 * Holds the last reply that parsed as JSON; the failure branches read "error" from it.
	 */
	private JsonObject response = null;
	private String link = null;
	private boolean updateAvailable = false;
	private boolean verified = false;
	private boolean saved = false;
	
	private CustomerData customer = null;
	private Vehicle vehicle = null;
	
	/**
	 * Stays 0 until a parse fails and is never reset, so it keeps the code from the latest failed
	 * reply that had an "error" key.
	 */
	private int errorCode = 0;
	private String workshopId = null;
	/**
	 * Filled from the getowner reply; createSaveRequest does not use it and sends an empty
	 * wildcard instead.
	 */
	private String wildcard = null; 
	
	/**
	 * Taken from the OfflineAddressStore singleton in the constructor and again in
	 * buildSaveRequest; it converts owner data to and from JSON.
	 */
	private OfflineAddressStore service;
	
	/**
	 * Any exception from the builder is printed and the method returns null, as in the other build
	 * methods.
	 */
	private String buildLinkRequest(String workshopid, String cardid)
	{
		try
		{
			String json = new JsonBuilder()
					.startObject()	// root
						.key("version").value(new Double(SCALE))
						.key("cardid").value(cardid)
						.key("workshopid").value(workshopid)
						.key("function").value("getlink")
					.endObject().toString();
			
			return json;
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Succeeds only when the reply parses and contains a "url" string; a JsonException from either
	 * step goes to the error branch.
	 */
	private boolean parseLinkResponse(String response)
	{
		try
		{
			this.response = new JsonObject(response);
			link = this.response.getString("url");			
			return true;
		}
		catch (JsonException e1) // Request failed
		{
			try
			{
				// If the reply has no "error" key either, the inner exception is printed and
				// errorCode keeps its earlier value.
				errorCode = this.response.getInt("error");
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
			return false;	
		}		
	}
	
	private String buildCheckSealRequest(String workshopid, String cardid, String sealno, String vin)
	{
		try
		{
			String json = new JsonBuilder()
					.startObject() // root
						.key("version").value(new Double(SCALE))
						.key("cardid").value(cardid)
						.key("workshopid").value(workshopid)
						.key("function").value("checkseal")
						.key("sealno").value(sealno)
						.key("vin").value(vin)
					.endObject().toString();
			return json;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		return null;
	}
	
	private boolean parseCheckSealResponse(String response)
	{
		try
		{
			// Both flags are cleared first. If "verified" is true but "update" is missing,
			// verified stays true while the method returns false.
			verified = false;
			updateAvailable = false;
			this.response = new JsonObject(response);
			if(this.response.getBoolean("verified"))
				verified = true;
			
			if(this.response.getBoolean("update"))
				updateAvailable = true;
				
			return true;
		}
		catch (JsonException e1) // Request failed
		{
			try
			{
				errorCode = this.response.getInt("error");
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
			return false;	
		}		
	}
	
	private String buildOwnerRequest(String workshopid, String cardid, String vin)
	{
		try
		{
			String json = new JsonBuilder()
				.startObject() // root
					.key("version").value(new Double(SCALE))
					.key("cardid").value(cardid)
					.key("workshopid").value(workshopid)
					.key("function").value("getowner")
					.key("vin").value(vin)
				.endObject().toString();
			
			return json;
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Needs "vehicle", "owner" and "wildcard" in the reply. The vehicle is built from four strings
	 * in the nested object, and the owner goes through service.fromJson. A JsonException partway
	 * through leaves in place any fields set before it.
	 */
	private boolean parseOwnerResponse(String response)
	{
		try
		{
			this.response = new JsonObject(response);
			JsonObject jsonVehicle = (JsonObject)this.response.getObject("vehicle");
			JsonObject jsonOwner = (JsonObject)this.response.getObject("owner");
			wildcard = this.response.getString("wildcard");
			
			vehicle = new Vehicle(); 
			vehicle.setManufacturer(jsonVehicle.getString("manufacturer"));
			vehicle.setType(jsonVehicle.getString("type"));
			vehicle.setVin(jsonVehicle.getString("vin"));
			vehicle.setVrn(jsonVehicle.getString("vrn"));
			
			customer = service.fromJson(jsonOwner);
			
			return true;
		}
		catch (JsonException e1) // Request failed
		{
			try
			{
				errorCode = this.response.getInt("error");
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
			return false;	
		}		
	}
	
	/**
	 * The owner is converted on its own from the page state and embedded as a finished JsonResult.
	 * Vehicle and device data come from the counter state, workshop data from the text state, and
	 * inspection data from the time state.
	 */
	private String buildSaveRequest(String workshopid, String wildcard, CalibrationState calibration)
	{
		try
		{
			service = OfflineAddressStore.getInstance();
			String json = "";
			JsonResult jsonOwner = service.toJson(calibration.getPageState());

			json = 
			new JsonBuilder()
			.startObject()	// calibration
				.key("version").value(new Double(SCALE))
				.key("cardid").value(calibration.getTextState().getCardNumber())
				.key("workshopid").value(workshopid)
				.key("function").value("saveinspection")
				
				.key("vehicle").startObject()
					.key("vin").value(calibration.getCounterState().getVin())
					.key("vrn").value(calibration.getCounterState().getVrn())
					.key("manufacturer").value(calibration.getCounterState().getManufacturer())
					.key("type").value(calibration.getCounterState().getType())
				.endObject()
				
				.key("owner").value(jsonOwner)
				
				.key("workshop").startObject()
					.key("company").value(calibration.getTextState().getCompany())
					.key("plombe").value(calibration.getTextState().getPlome())
					.key("name").value(calibration.getTextState().getTechnicianName())
					.key("address").value(calibration.getTextState().getStreet())
					.key("cardaddress").value(calibration.getTextState().getAddress())
					.key("zip").value(calibration.getTextState().getZip())
					.key("city").value(calibration.getTextState().getCity())
					.key("country").value(calibration.getTextState().getCountry2())
					.key("phone").value(calibration.getTextState().getPhone())
					.key("fax").value(calibration.getTextState().getFax())
					.key("email").value(calibration.getTextState().getEmail())
				.endObject()
				
				.key("inspection").startObject()
					.key("date").value(calibration.getOldTimeValue())
					.key("sealno").value(calibration.getTimeState().getSealNo())
					.key("certificate").value(calibration.getTimeState().getCertificate())
					.key("reason").value(calibration.getTimeState().getReason())
				.endObject()
				
				.key("device").startObject()
					.key("manufacturer").value(calibration.getCounterState().getTacho().getBrand())
					.key("type").value(calibration.getCounterState().getTacho().getTachoType())
					.key("serialno").value(calibration.getCounterState().getTacho().getTachoNumber())
					.key("sensor").startObject()
						.key("manufacturer").value(calibration.getCounterState().getSensor().getManufacturer())
						.key("serialno").value(calibration.getCounterState().getSensor().getSerialNo())
					.endObject()
				.endObject()
				
				.key("wildcard").value(wildcard)
				
			.endObject().toString();				
			
			return json;
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Returns the saved flag, not just whether parsing worked: a reply with "saved" false still
	 * reads workshopid and returns false. If "workshopid" is missing after saved was set true,
	 * saved stays true but the method returns false.
	 */
	private boolean parseSaveResponse(String response)
	{
		try
		{
			// Cleared first so a failed parse does not leave the id or flag from an earlier response.
			this.workshopId = null;
			saved = false;
			
			this.response = new JsonObject(response);
			if(this.response.getBoolean("saved"))
				saved = true;
			
			this.workshopId = this.response.getString("workshopid");
			
			return saved;
		}
		catch (JsonException e1) // Request failed
		{
			try
			{
				errorCode = this.response.getInt("error");
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
			return false;	
		}		
	}
	
	
	/**
	 * Later create and parse calls depend on this type, and no setter changes it.
	 */
	public ServerRequest(int requestType)
	{
		this.requestType = requestType;
		this.service = OfflineAddressStore.getInstance();
	}
	
	public String createLinkRequest(String workshopid, String cardid)
	{
		if(this.requestType == TYPE_GET_LINK)
		{
			String result = buildLinkRequest(workshopid, cardid);
			return result;
		}
		else
			return null;		
	}
	
	public String createOwnerRequest(String workshopid, String cardid, String param)
	{
		if(this.requestType == TYPE_GET_OWNER)
		{
			String result = buildOwnerRequest(workshopid, cardid, param);
			return result;
		}
		else
			return null;
	}
	
	public String createCheckSealRequest(String workshopid, String cardid, String sealno, String vin)
	{
		if(this.requestType == TYPE_CHECK_SEAL)
		{
			String result = buildCheckSealRequest(workshopid, cardid, sealno, vin);
			return result;
		}
		else
			return null;
	}
	
	/**
	 * Always sends an empty string as the wildcard.
	 */
	public String createSaveRequest(String workshopid, CalibrationState calibration)
	{
		if(this.requestType == TYPE_SAVE_INSPECTION)
		{
			String result = buildSaveRequest(workshopid, "", calibration);
			return result;
		}
		else
			return null;
	}
	
	/**
	 * The type must match the create method that was used, because each parser expects different
	 * keys.
	 */
	public boolean parseResponse(String response)
	{
		switch(this.requestType)
		{
		case TYPE_GET_LINK:
			return parseLinkResponse(response);
		case TYPE_GET_OWNER:
			return parseOwnerResponse(response);
		case TYPE_CHECK_SEAL:
			return parseCheckSealResponse(response);
		case TYPE_SAVE_INSPECTION:
			return parseSaveResponse(response);
		default:
			return false;
		}
	}
	
	public String getLink()
	{
		return link;
	}
	
	/**
	 * Both check flags stay false until a checkseal reply is parsed.
	 */
	public boolean isVerified()
	{
		return verified;
	}
	
	public boolean isUpdateAvailable()
	{
		return updateAvailable;
	}
	
	/**
	 * Null until a getowner reply parses; the customer and the vehicle come from the same reply.
	 */
	public CustomerData getCustomer()
	{
		return customer;
	}
	
	public String getWildcard()
	{
		return wildcard;
	}
	
	public Vehicle getVehicle()
	{
		return vehicle;
	}
	
	public String getWorkshopId()
	{
		return workshopId;
	}
	
	public boolean isSaved()
	{
		return saved;
	}
	
	public int getErrorCode()
	{
		return errorCode;
	}
	
	/**
	 * Expects the key layout written by buildSaveRequest. The stored date sets both the old time
	 * value and the next calibration date, and reason is read as an int. Returns null if a lookup
	 * fails before the state is created; a later failure returns the partly filled state.
	 */
	public CalibrationState parseInspection(String jsonString)
	{		
		CalibrationState inspection = null;
		
		try
		{
			JsonObject json = new JsonObject(jsonString);
			
			JsonObject jsonvehicle = (JsonObject)json.getObject("vehicle");
			CustomerData customer = service.fromJson((JsonObject)json.getObject("owner"));
			JsonObject jsonworkshop = (JsonObject)json.getObject("workshop");
			JsonObject jsoninspection = (JsonObject)json.getObject("inspection");
			JsonObject jsondevice = (JsonObject)json.getObject("device");
			// The sensor object sits inside device, matching the nesting of the save body.
			JsonObject jsonsensor = (JsonObject)jsondevice.getObject("sensor");
			
			inspection = new CalibrationState();
			
			inspection.setOldTimeValue(jsoninspection.getLong("date"));
			inspection.setNextCalibrationDateUTS(jsoninspection.getLong("date"));
			
			inspection.getTextState().setCardNumber(json.getString("cardid"));
			inspection.getCounterState().setVin(jsonvehicle.getString("vin"));
			inspection.getCounterState().setVrn(jsonvehicle.getString("vrn"));
			inspection.getCounterState().setManufacturer(jsonvehicle.getString("manufacturer"));
			inspection.getCounterState().setType(jsonvehicle.getString("type"));
			
			inspection.getPageState().copyFrom(customer);
			
			inspection.getTextState().setCompany(jsonworkshop.getString("company"));
			inspection.getTextState().setPlome(jsonworkshop.getString("plombe"));
			inspection.getTextState().setTechnicianName(jsonworkshop.getString("name"));
			inspection.getTextState().setStreet(jsonworkshop.getString("address"));
			inspection.getTextState().setZip(jsonworkshop.getString("zip"));
			inspection.getTextState().setCity(jsonworkshop.getString("city"));
			inspection.getTextState().setCountry(jsonworkshop.getString("country"));
			inspection.getTextState().setPhone(jsonworkshop.getString("phone"));
			inspection.getTextState().setFax(jsonworkshop.getString("fax"));
			inspection.getTextState().setEmail(jsonworkshop.getString("email"));
			
			inspection.getTimeState().setSealNo(jsoninspection.getString("sealno"));
			inspection.getTimeState().setCertificate(jsoninspection.getString("certificate"));
			inspection.getTimeState().setReason(jsoninspection.getInt("reason"));
			
			inspection.getCounterState().getTacho().setBrand(jsondevice.getString("manufacturer"));
			inspection.getCounterState().getTacho().setTachoType(jsondevice.getString("type"));
			inspection.getCounterState().getTacho().setTachoNumber(jsondevice.getString("serialno"));
			inspection.getCounterState().getSensor().setManufacturer(jsonsensor.getString("manufacturer"));
			inspection.getCounterState().getSensor().setSerialNo(jsonsensor.getString("serialno"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return inspection;
	}
}
