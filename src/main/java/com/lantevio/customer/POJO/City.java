/*
 * City record with English and Arabic names and a country name. Each starts as placeholder text
 * that stays until a setter replaces it; Address creates one in its constructor.
 */
package com.lantevio.customer.POJO;

public class City {
    private String cityEnglish="No City";
    private String cityArabic="بدون مدينة";
    private String countryName="No Country";

    public String getCityArabic() {
        return cityArabic;
    }

    public String getCityEnglish() {
        return cityEnglish;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCityArabic(String cityArabic) {
        this.cityArabic = cityArabic;
    }

    public void setCityEnglish(String cityEnglish) {
        this.cityEnglish = cityEnglish;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
