/*
 * Holds a customer's login, shipping and billing data as plain String fields. Three constructors
 * of growing length chain into one another: each longer one calls the shorter one, then sets its
 * extra fields, so fields it doesn't take stay null. Gson writes and reads the fields by their
 * names, so renaming a field changes the stored JSON and users saved earlier lose that value when
 * read back. Only the billing fields have setters.
 */
package com.zallevio.souvenir.model;

/**
 * The customer: login data, shipping address and billing data. Stored in Preferences and sent to
 * the server as JSON.
 */
public class User {

    private String email;
    /**
     * Paired with the e-mail in every constructor.
     */
    private String token;
    private String password;
    private String name;
    private String surname;
    private String street;
    private String city;
    private String state;
    private String postalCode;
    private String phone;

    /**
     * Billing block, filled only by the longest constructor or by the setters afterwards.
     */
    private String billingName;
    private String billingSurname;
    private String billingStreet;
    private String billingCity;
    private String billingState;
    private String billingPostalCode;
    /**
     * Read through getICO, getDICO and getICO_dph.
     */
    private String ico;
    private String dic;
    private String icDph;
    private String company;

    /**
     * E-mail and token only; every other field is null.
     */
    public User(String email, String token) {
        this.email = email;
        this.token = token;
    }

    /**
     * Shipping data; the billing fields stay null until the setters or the longest constructor
     * fill them.
     */
    public User(String email, String token, String password, String name, String surname, String street,
                String city, String state, String postalCode, String phone) {
        this(email, token);
        this.password = password;
        this.name = name;
        this.surname = surname;
        this.street = street;
        this.city = city;
        this.state = state;
        this.postalCode = postalCode;
        this.phone = phone;
    }

    public User(String email, String token, String password, String name, String surname, String street,
                String city, String state, String postalCode, String phone, String billingName,
                String billingSurname, String billingStreet, String billingCity, String billingState,
                String billingPostalCode, String ico, String dic, String icDph, String company) {
        // Passes the first ten values on unchanged, so their order must match the constructor
        // above; all are Strings, so a swapped argument still compiles.
        this(email, token, password, name, surname, street, city, state, postalCode, phone);
        this.billingName = billingName;
        this.billingSurname = billingSurname;
        this.billingStreet = billingStreet;
        this.billingCity = billingCity;
        this.billingState = billingState;
        this.billingPostalCode = billingPostalCode;
        this.ico = ico;
        this.dic = dic;
        this.icDph = icDph;
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the name field.
     */
    public String getFirstname() {
        return name;
    }

    /**
     * Returns the surname field.
     */
    public String getLastName() {
        return surname;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getBillingName() {
        return billingName;
    }

    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    public String getBillingSurname() {
        return billingSurname;
    }

    public void setBillingSurname(String billingSurname) {
        this.billingSurname = billingSurname;
    }

    public String getBillingStreet() {
        return billingStreet;
    }

    public void setBillingStreet(String billingStreet) {
        this.billingStreet = billingStreet;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }

    public String getBillingPostalCode() {
        return billingPostalCode;
    }

    public void setBillingPostalCode(String billingPostalCode) {
        this.billingPostalCode = billingPostalCode;
    }

    public String getICO() {
        return ico;
    }

    public void setICO(String ico) {
        this.ico = ico;
    }

    /**
     * Returns the dic field.
     */
    public String getDICO() {
        return dic;
    }

    public void setDICO(String dic) {
        this.dic = dic;
    }

    /**
     * Returns the icDph field.
     */
    public String getICO_dph() {
        return icDph;
    }

    public void setICO_dph(String icDph) {
        this.icDph = icDph;
    }

    /**
     * Returns the company field.
     */
    public String getBillingCompany() {
        return company;
    }

    public void setBillingCompany(String company) {
        this.company = company;
    }
}
