/*
 * Area record with English and Arabic names and the name of its city, each starting as placeholder
 * text.
 */
package com.lantevio.customer.POJO;

public class Area {
    /**
     * Initialisers run before any setter, so a deserializer that skips missing keys leaves these
     * placeholders in place.
     */
    private String areaEnglish="No Area";
    private String areaArabic=  "بدون منطقة";
    private String cityName="No city";

    public String getAreaArabic() {
        return areaArabic;
    }

    public String getAreaEnglish() {
        return areaEnglish;
    }

    public String getCityName() {
        return cityName;
    }

    public void setAreaArabic(String areaArabic) {
        this.areaArabic = areaArabic;
    }

    public void setAreaEnglish(String areaEnglish) {
        this.areaEnglish = areaEnglish;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
