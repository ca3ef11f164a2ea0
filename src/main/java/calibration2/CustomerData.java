/*
 * Holds a customer's contact details by forwarding every getter and setter to one OwnerData
 * instance, which also builds and parses the properties text and the report map. getSummary builds
 * a short display line from name, zip and city. clone duplicates the owner record through its own
 * clone, and copyFrom overwrites most contact fields from another customer.
 */
package calibration2;

import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class CustomerData {

    // This object holds all the state, and every accessor reads or writes it directly, so
    // assigning a new owner (as clone does) swaps all values at once.
    private OwnerData owner = new OwnerData();

    public CustomerData() {
        owner.analog = true;
    }

    public CustomerData(boolean isAnalog) {
        owner.analog = isAnalog;
    }

    public void setAnalog(boolean isAnalog) {
        owner.analog = isAnalog;
    }

    public String getCompany() {
        return owner.company;
    }

    public void setCompany(String company) {
        owner.company = company;
    }

    public String getName() {
        return owner.name;
    }

    public void setName(String name) {
        owner.name = name;
    }

    public String getAddress() {
        return owner.address;
    }

    public void setAddress(String address) {
        owner.address = address;
    }

    public String getZip() {
        return owner.zip;
    }

    public void setZip(String zip) {
        owner.zip = zip;
    }

    public String getCity() {
        return owner.city;
    }

    public void setCity(String city) {
        owner.city = city;
    }

    public String getCountry() {
        return owner.country;
    }

    public void setCountry(String country) {
        owner.country = country;
    }

    public String getPhone() {
        return owner.phone;
    }

    public void setPhone(String phone) {
        owner.phone = phone;
    }

    public String getFax() {
        return owner.fax;
    }

    public void setFax(String fax) {
        owner.fax = fax;
    }

    public String getEmail() {
        return owner.email;
    }

    public void setEmail(String email) {
        owner.email = email;
    }

    public String getVat() {
        return owner.vat;
    }

    public void setVat(String vat) {
        owner.vat = vat;
    }

    public String getOwnerNumber() {
        return owner.ownerNumber;
    }

    public void setOwnerNumber(String ownerNumber) {
        owner.ownerNumber = ownerNumber;
    }

    public String toPropertiesString() {
        return owner.toProperties();
    }

    public void fromPropertiesString(String string) {
        owner.fromProperties(string);
    }

    public Map toMap() {
        return owner.toMap();
    }

    // Joins the non-blank parts: the name, then "zip / city" when a zip is present, with " / "
    // between them only if a name was taken. Example: name "N", zip "1010", city "C" gives "N /
    // 1010 / C". A blank name gives "1010 / C", a blank zip gives just "N", and both blank give
    // "".
    public String getSummary() {
        String retVal = "";

        if (owner.name != null && owner.name.trim().length() != 0) {
            retVal = owner.name;
        }

        if (owner.zip != null && owner.zip.trim().length() != 0) {
            if (retVal.trim().length() > 0) {
                retVal = retVal + " / ";
            }

            retVal = retVal + owner.zip + " / " + owner.city;
        }

        return retVal;
    }

    @Override
    public Object clone() {
        // The no-argument constructor marks its fresh owner analog, but that owner is replaced on
        // the next line, so the copy's analog flag comes from the cloned owner.
        CustomerData retVal = new CustomerData();
        retVal.owner = (OwnerData) this.owner.clone();
        return retVal;
    }

    // Copies company, name, address, zip, city, country, phone, fax and email through the setters.
    // VAT, owner number and the analog flag of this object stay as they were.
    public void copyFrom(CustomerData customer) {
        this.setCompany(customer.getCompany());
        this.setName(customer.getName());
        this.setAddress(customer.getAddress());
        this.setZip(customer.getZip());
        this.setCity(customer.getCity());
        this.setCountry(customer.getCountry());
        this.setPhone(customer.getPhone());
        this.setFax(customer.getFax());
        this.setEmail(customer.getEmail());
    }
}
