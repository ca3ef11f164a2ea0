package calibration2;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import app.settings.ComponentId;
import app.settings.Configuration;
import valnovia.ValnoViaManager;

/**
 * Data wrapper class that stores the information about the technician card
 */
public class TechnicianCard implements Serializable, Cloneable {
  private static final long serialVersionUID = -8912023807941011351L;
  private TechnicianData data = new TechnicianData();

  /**
   * Constructor that creates a technician card instance for digital mode
   */
  public TechnicianCard() {
    this.data.analog = false;
  }

  /**
   * Constructor.
   * 
   * @param analog True if analog technician card must be created
   */
  public TechnicianCard(boolean analog) {
    this.data.analog = analog;
  }

  public void setAnalog(boolean analog) {
    this.data.analog = analog;
  }

  /**
   * Creates a clone of this object.
   * 
   * @return clone of this object.
   */
  public Object clone() {
    // The no-arg constructor sets digital mode, but the cloned TechnicianData replaces it, so the
    // copy takes its mode from the cloned data.
    TechnicianCard retVal = new TechnicianCard();
    retVal.data = (TechnicianData) data.clone();
    return (retVal);
  }

  /**
   * @return the technicianName
   */
  public String getTechnicianName() {
    return data.technicianName;
  }

  /**
   * @param technicanName the technicianName to set
   */
  public void setTechnicianName(String technicanName) {
    this.data.technicianName = technicanName;
  }


  /**
   * In analog mode the last stored card id (at most 14 characters) is
   * returned if one is available.
   * 
   * @return the cardNumber
   */
  public String getCardNumber() {
    // In analog mode, a stored last card id from the workshop report configuration overrides the
    // card number held in data.
    if (this.data.analog) {
      Configuration cfg = ValnoViaManager.getInstance().getStore(ComponentId.WORKSHOPREPORT);
      String lastTechnicanCardID = cfg.getStringOrDefault("workshop.lastcardid", "");

      if (!lastTechnicanCardID.equals("")) {
        int end = lastTechnicanCardID.length();
        // The id is cut to at most 14 characters, so a 20-character id returns only its first 14.
        if (end >= 14) {
          end = 14;
        }

        String result = lastTechnicanCardID.substring(0, end);
        return result;
      }

      return this.data.cardNumber;
    }
    return this.data.cardNumber;
  }

  /**
   * @param cardNumber the cardNumber to set
   */
  public void setCardNumber(String cardNumber) {
    // In analog mode the argument is ignored and the marker "ANALOG" is stored instead.
    if (this.data.analog) {
      this.data.cardNumber = "ANALOG";
    } else {
      this.data.cardNumber = cardNumber;
    }

  }


  /**
   * @return the workshopApproval
   */
  public String getWorkshopApproval() {
    return data.workshopApproval;
  }

  /**
   * @param workshopApproval the workshopApproval to set
   */
  public void setWorkshopApproval(String workshopApproval) {
    this.data.workshopApproval = workshopApproval;
  }

  /**
   * @return the workshopQualification
   */
  public String getWorkshopQualification() {
    return data.workshopQualification;
  }

  /**
   * @param workshopQualification the workshopQualification to set
   */
  public void setWorkshopQualification(String workshopQualification) {
    this.data.workshopQualification = workshopQualification;
  }
  
  /**
   * @return the technicianAuthorisationNo
   */
  public String getTechnicianAuthorisationNo() {
    return data.technicianAuthorisationNo;
  }

  /**
   * @param technicianAuthorisationNo the technicianAuthorisationNo to set
   */
  public void setTechnicianAuthorisationNo(String technicianAuthorisationNo) {
    this.data.technicianAuthorisationNo = technicianAuthorisationNo;
  }
  
  /**
   * @return the company
   */
  public String getCompany() {
    return data.company;
  }

  /**
   * @param company the company to set
   */
  public void setCompany(String company) {
    this.data.company = company;
  }

  /**
   * @return the plome
   */
  public String getPlome() {
    return data.sealNumber;
  }

  /**
   * @param plome the plome to set
   */
  public void setPlome(String plome) {
    this.data.sealNumber = plome;
  }

  /**
   * @return the address
   */
  public String getAddress() {
    return data.workshopCardAddress;
  }

  /**
   * @param address the address to set
   */
  public void setAddress(String address) {
    this.data.workshopCardAddress = address;
  }

  /**
   * @return the address
   */
  public String getStreet() {
    return data.address;
  }

  /**
   * @param address the address to set
   */
  public void setStreet(String address) {
    this.data.address = address;
  }
  
  
  /**
   * @return the street
   */
  public String getStreetName() {
    return data.street;
  }

  /**
   * @param street the street to set
   */
  public void setStreetName(String street) {
    this.data.street = street;
  }

  /**
   * @return the zip
   */
  public String getZip() {
    return data.zip;
  }

  /**
   * @param zip the zip to set
   */
  public void setZip(String zip) {
    this.data.zip = zip;
  }

  /**
   * @return the city
   */
  public String getCity() {
    return data.city;
  }

  /**
   * @param city the city to set
   */
  public void setCity(String city) {
    this.data.city = city;
  }
  
  /**
   * @return the country
   */
  public String getCountry2() {
    return data.country;
  }

  /**
   * @param country the country to set
   */
  public void setCountry(String country) {
    this.data.country = country;
  }
  
  /**
   * @return the phone
   */
  public String getPhone() {
    return data.phone;
  }

  /**
   * @param phone the phone to set
   */
  public void setPhone(String phone) {
    this.data.phone = phone;
  }
  
  /**
   * @return the fax
   */
  public String getFax() {
    return data.fax;
  }

  /**
   * @param fax the fax to set
   */
  public void setFax(String fax) {
    this.data.fax = fax;
  }
  
  /**
   * @return the email
   */
  public String getEmail() {
    return data.email;
  }

  /**
   * @param email the email to set
   */
  public void setEmail(String email) {
    this.data.email = email;
  }

  /**
   * Resets data
   */
  public void reset() {
    // Replaces the data with a fresh TechnicianData. The analog flag is not carried over from the
    // old data.
    this.data = null;
    this.data = new TechnicianData();
  }

  /**
   * Serializes this object to properties format.
   * 
   * @return this object in properties format
   */
  public String toProperties() {
    return data.toProperties();
  }

  /**
   * Loads data from serialized string.
   * 
   * @param value - the serialized object data
   */
  public void fromProperties(String value) {
    data.fromProperties(value);
  }

  /**
   * @return this object as a map
   */
  public Map toMap() {
    return data.toMap();
  }
  
  public String getDisplayName() {
    String retVal = "";
    
    if (this.data.technicianName != null && data.technicianName.trim().length() != 0) {
      retVal = data.technicianName;
    }

    // The "ANALOG" marker is left out of the name only when the default locale country is GB or
    // IE. Real card numbers are always shown.
    if (this.data.cardNumber != null && data.cardNumber.trim().length() != 0) {     
      String country = Locale.getDefault().getCountry();
      if (!this.data.cardNumber.equals("ANALOG") ||
         (!country.equals("GB") && !country.equals("IE"))) {
        if (retVal.trim().length() > 0) {
          retVal += " / ";
        }
        retVal += data.cardNumber;
      }
    }

    return retVal;
  }

  
  public String getAddressLine() {
    String retVal = "";
    
    // Unlike getDisplayName, this checks only for empty, not blank, values, so a whitespace-only
    // seal number is kept.
    if (this.data.sealNumber != null && data.sealNumber.length() != 0) {
      retVal = data.sealNumber;
    }

    if (this.data.company != null && data.company.length() != 0) {     
      if (retVal.trim().length() > 0) {
        retVal += " / ";
      }
      retVal += data.company;
    }

    return retVal;
  }
  
  
  /**
   * The hash depends only on data, which reset never leaves null; the null check is there to keep
   * the method defensive.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((data == null) ? 0 : data.hashCode());
    return result;
  }

  
  
}
