/*
 * Holds the form data for one enrollment as public fields: personal, address and billing details,
 * card details, a signature image, product and price, options, and login choices. A new instance
 * has null strings and a null requireCreditCard until init() fills them in, so callers run init()
 * before reading any field.
 */
package com.pridalor.pearlpowermobile.model;

import java.util.Calendar;

import org.json.JSONArray;

// Class for storing Enroll type details
public class EnrollItem{

    public String type;
    public String SKU;
    public Calendar dateOfBirth;
    public String company;
    public String taxId;
    public String telephoneCell;
    public String ccNumber;
    public String ccExpireMonth;
    public String ccExpireYear;
    public String ccSecurityCode;
    public String ccCardholderName;
    public String firstName;
    public String lastName;
    public String street;
    public String city;
    public String state;
    public String zipCode;
    public String country;
    public String billingName;
    public String billingStreet;
    public String billingCity;
    public String billingState;
    public String billingZipCode;
    public String billingCountry;
    public String sponsorLoginId;
    public String base64SignatureImage;
    public String originCountry;
    public float price;
    public String productName;
    public JSONArray options;
    public String websiteUrl;
    public String telephoneOther;
    public String email;

    public String username;
    public String password;

    public Boolean requireCreditCard;

    /**
     * Resets the item to a blank state so it can be reused for a fresh enrollment. Strings become
     * empty, dateOfBirth and options become null, price becomes zero and requireCreditCard becomes
     * false.
     */
    public void init() {
        type = "";
        SKU = "";
        firstName = "";
        lastName = "";
        company = "";
        telephoneCell = "";
        telephoneOther = "";
        email = "";
        street = "";
        city = "";
        state = "";
        zipCode = "";
        country = "";
        billingName = "";
        billingStreet = "";
        billingCity = "";
        billingState = "";
        billingZipCode = "";
        billingCountry = "";
        taxId = "";
        websiteUrl = "";

        ccNumber = "";
        ccExpireMonth = "";
        ccExpireYear = "";
        ccSecurityCode = "";
        ccCardholderName = "";
        base64SignatureImage = "";
        dateOfBirth = null;
        options = null;

        originCountry = "";
        price = 0.00f;
        productName = "";

        // Copies Globals.loginId as it stands at call time. It is empty unless
        // Globals.setFromSharedPreferences, or another writer, has set loginId first.
        sponsorLoginId = Globals.loginId;

        password = "";
        username = "";

        requireCreditCard = false;
    }
}
