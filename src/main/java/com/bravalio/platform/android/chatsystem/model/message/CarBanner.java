/*
 * Holds a car banner read from JSON: background, name, level, current and maximum stars, the car
 * image and its reflection image. parseFromJSON fills a new instance with "" and 0 fallbacks,
 * except the maximum stars, which default to 5. The three image getters return a value as is when
 * it contains "http" and otherwise prepend ChatResources.getResURL().
 */
package com.bravalio.platform.android.chatsystem.model.message;

import com.bravalio.platform.android.chatsystem.model.ChatResources;

import org.json.JSONObject;

public class CarBanner {

    private String bannerBg;
    private String carName;
    private String carLevel;
    private int carStars;
    private int maxCarStars;
    private String carImg;
    private String carReflection;

    public String getBannerBg() {
        // The test looks for "http" anywhere in the string, not only as a leading scheme, so
        // "img/http_bg.png" is returned unchanged; an empty value gets the base URL alone.
        if (bannerBg.contains("http")) {
            return bannerBg;
        }
        return ChatResources.getResURL() + bannerBg;
    }

    public void setBannerBg(String bannerBg) {
        this.bannerBg = bannerBg;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCarLevel() {
        return carLevel;
    }

    public void setCarLevel(String carLevel) {
        this.carLevel = carLevel;
    }

    public int getCarStars() {
        return carStars;
    }

    public void setCarStars(int carStars) {
        this.carStars = carStars;
    }

    public int getMaxCarStars() {
        return maxCarStars;
    }

    public void setMaxCarStars(int maxCarStars) {
        this.maxCarStars = maxCarStars;
    }

    public String getCarImg() {
        if (carImg.contains("http")) {
            return carImg;
        }
        return ChatResources.getResURL() + carImg;
    }

    public void setCarImg(String carImg) {
        this.carImg = carImg;
    }

    public String getCarReflection() {
        if (carReflection.contains("http")) {
            return carReflection;
        }
        return ChatResources.getResURL() + carReflection;
    }

    public void setCarReflection(String carReflection) {
        this.carReflection = carReflection;
    }

    /**
     * Returns null for a null object; absent keys never throw.
     */
    public static CarBanner parseFromJSON(JSONObject result) {
        if (result == null) {
            return null;
        }

        String bannerBg = result.optString("banner_bg", "");
        String carName = result.optString("car_name", "");
        String carLevel = result.optString("car_level", "");
        int carStars = result.optInt("car_stars", 0);
        // With no "car_max_stars" key, a car with 3 stars reads as 3 of 5.
        int carMaxStars = result.optInt("car_max_stars", 5);
        String carImg = result.optString("car_img", "");
        String carReflection = result.optString("car_reflection", "");

        CarBanner banner = new CarBanner();
        banner.setBannerBg(bannerBg);
        banner.setCarName(carName);
        banner.setCarLevel(carLevel);
        banner.setCarStars(carStars);
        banner.setMaxCarStars(carMaxStars);
        banner.setCarImg(carImg);
        banner.setCarReflection(carReflection);

        return banner;
    }
}
